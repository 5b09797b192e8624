/*
 * Builds Airport models from API JSON one object at a time through parseDataItem, and wraps array
 * results in an AirportsArray. Only the id and the position decide whether an airport is produced.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Aviation.Airport;
import com.bradanor.velocityweather.Core.Models.Aviation.AirportsArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses Airport items. An item without id, coordinates is dropped.
 */
public class AirportParser extends Parser {

    @NonNull
    @Override
    public AirportsArray parse(@NonNull final JSONArray jsonArray) {
        return new AirportsArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public Airport parse(@NonNull final JSONObject jsonObject) {
        // Delegates straight to parseDataItem, so callers must handle a null result.
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected Airport parseDataItem(@NonNull final JSONObject jsonObject) {
        final String identifier = jsonObject.optString("id", null);
        final String name = jsonObject.optString("name", null);
        final LatLng coordinate = optCoordinate(jsonObject.optJSONArray("coordinates"));
        final DataValue elevation = optDataValue(jsonObject, "elevation");
        final String city = jsonObject.optString("city", null);
        final String country = jsonObject.optString("country", null);
        // name, elevation, city and country are optional and pass through as null when absent. For
        // example, an object with only id and coordinates still yields an Airport.
        if (identifier == null || coordinate == null) return null;
        return new Airport(identifier, name, coordinate, elevation, city, country);
    }
}
