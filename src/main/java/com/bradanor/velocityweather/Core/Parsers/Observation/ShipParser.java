/*
 * Reads ship observations into Ship models. Only a position is required, and the weather and sea
 * readings go to the Ship builder whether present or not. The array form wraps the base Parser's
 * result in a ShipArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Observation.Ship;
import com.bradanor.velocityweather.Core.Models.Observation.ShipArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the API's Ship items into Ships and a ShipArray.
 */
public class ShipParser extends Parser {

    @NonNull
    @Override
    public ShipArray parse(@NonNull final JSONArray jsonArray) {
        return new ShipArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public Ship parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected Ship parseDataItem(@NonNull final JSONObject jsonObject) {
        final LatLng coordinate = optCoordinate(jsonObject.optJSONArray("coordinates"));
        // No id is read for a ship, so the position is the only check, and an object without
        // coordinates is skipped.
        if (coordinate == null) return null;
        return Ship.builder(coordinate)
                .issueTime(optDate(jsonObject, "issuetime"))
                .pressure(optDataValue(jsonObject, "pressure"))
                .dewPoint(optDataValue(jsonObject, "dew_point"))
                .pressureTendency(jsonObject.optDouble("pressure_tendency"))
                .temperature(optDataValue(jsonObject, "temperature"))
                .windSpeed(optDataValue(jsonObject, "wind_speed"))
                .windDirection(optDataValue(jsonObject, "wind_direction"))
                .waveHeight(optDataValue(jsonObject, "wave_height"))
                .waveDomPeriod(optDataValue(jsonObject, "wave_dom_period"))
                .waterTemperature(optDataValue(jsonObject, "water_temperature"))
                .visibility(optDataValue(jsonObject, "visibility"))
                .build();
    }
}
