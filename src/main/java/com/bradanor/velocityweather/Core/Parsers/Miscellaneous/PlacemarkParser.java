/*
 * Turns place objects into Placemark models. The position is the builder's required argument, and
 * names, state and rank are added as optional fields. Array results go into a PlacemarkArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Miscellaneous;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the API's Placemark items into Placemarks and a PlacemarkArray.
 */
public class PlacemarkParser extends Parser {

    @NonNull
    @Override
    public PlacemarkArray parse(@NonNull final JSONArray jsonArray) {
        return new PlacemarkArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public Placemark parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected Placemark parseDataItem(@NonNull final JSONObject jsonObject) {
        final LatLng coordinate = optCoordinate(jsonObject.optJSONArray("coordinates"));
        // The position is the only required field, and it must be checked before
        // Placemark.builder, which takes it.
        if (coordinate == null) return null;
        // state is a nested object holding a name and a short name; when it is absent, the
        // placemark's state is null.
        final JSONObject state = jsonObject.optJSONObject("state");
        // rank uses optInt without a fallback, so a missing rank reads as 0.
        return Placemark.builder(coordinate)
                .fullName(jsonObject.optString("full_name", null))
                .city(jsonObject.optString("city", null))
                .state(state == null ? null : new Placemark.State(state.optString("name", null), state.optString("short_name", null)))
                .country(jsonObject.optString("country", null))
                .rank(jsonObject.optInt("rank"))
                .build();
    }
}
