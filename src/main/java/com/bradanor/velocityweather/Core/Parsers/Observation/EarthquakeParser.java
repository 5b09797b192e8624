/*
 * Parses earthquake objects into Earthquake models, which need an id, position, magnitude and
 * issue time up front. Depth is the only optional reading. The array form wraps the base Parser's
 * result in an EarthquakeArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Observation.Earthquake;
import com.bradanor.velocityweather.Core.Models.Observation.EarthquakeArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;
import com.bradanor.velocityweather.Core.DataValue;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the API's Earthquake items into Earthquakes and a EarthquakeArray.
 */
public class EarthquakeParser extends Parser {

    @NonNull
    @Override
    public EarthquakeArray parse(@NonNull final JSONArray jsonArray) {
        return new EarthquakeArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public Earthquake parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected Earthquake parseDataItem(@NonNull final JSONObject jsonObject) {
        final String id = jsonObject.optString("id", null);
        final LatLng coordinate = optCoordinate(jsonObject.optJSONArray("coordinates"));
        final DataValue magnitude = optDataValue(jsonObject, "magnitude");
        final Date issueTime = optDate(jsonObject, "issuetime");
        // All four values go to the builder's factory, so a null from any helper above drops the
        // quake instead of building one without a time or size.
        if (id == null || coordinate == null || magnitude == null || issueTime == null) return null;
        return Earthquake.builder(id, coordinate, magnitude, issueTime)
                .depth(optDataValue(jsonObject, "depth"))
                .build();
    }
}
