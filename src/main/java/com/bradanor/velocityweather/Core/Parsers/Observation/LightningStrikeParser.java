/*
 * Turns lightning strike objects into LightningStrike models with a required position and an
 * optional intensity and time. The array form wraps the base Parser's result in a
 * LightningStrikeArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the API's LightningStrike items into LightningStrikes and a LightningStrikeArray.
 */
public class LightningStrikeParser extends Parser {

    @NonNull
    @Override
    public LightningStrikeArray parse(@NonNull final JSONArray jsonArray) {
        return new LightningStrikeArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public LightningStrike parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected LightningStrike parseDataItem(@NonNull final JSONObject jsonObject) {
        final LatLng coordinate = optCoordinate(jsonObject.optJSONArray("coordinates"));
        if (coordinate == null) return null;
        return LightningStrike.builder(coordinate)
                .intensity(jsonObject.optInt("intensity"))
                .date(optDate(jsonObject, "issuetime"))
                .build();
    }
}
