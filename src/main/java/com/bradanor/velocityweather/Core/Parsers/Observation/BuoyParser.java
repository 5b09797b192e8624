/*
 * Reads buoy observations from JSON. An id and a position from the coordinates array are required.
 * Every other reading goes to the Buoy builder, which builds the model once at the end. The array
 * form wraps the base Parser's result in a BuoyArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Core.Models.Observation.BuoyArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the API's Buoy items into Buoys and a BuoyArray.
 */
public class BuoyParser extends Parser {

    @NonNull
    @Override
    public BuoyArray parse(@NonNull final JSONArray jsonArray) {
        return new BuoyArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public Buoy parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected Buoy parseDataItem(@NonNull final JSONObject jsonObject) {
        final String id = jsonObject.optString("id", null);
        final LatLng coordinate = optCoordinate(jsonObject.optJSONArray("coordinates"));
        // Only id and position can drop a buoy. Each reading below is passed on whether or not its
        // key is present, so a buoy with nothing but an id and a position still builds.
        if (id == null || coordinate == null) return null;
        // Each JSON key feeds one builder setter, with snake_case keys becoming camelCase setters.
        // The time comes from issuetime, which has no underscore.
        return Buoy.builder(id, coordinate)
                .elevation(optDataValue(jsonObject, "elevation"))
                .name(jsonObject.optString("name", null))
                .pressure(optDataValue(jsonObject, "pressure"))
                .dewPoint(optDataValue(jsonObject, "dew_point"))
                .windChill(optDataValue(jsonObject, "wind_chill"))
                .heatIndex(optDataValue(jsonObject, "heat_index"))
                .temperature(optDataValue(jsonObject, "temperature"))
                .relativeHumidity(optDataValue(jsonObject, "relative_humidity"))
                .windGust(optDataValue(jsonObject, "wind_gust"))
                .windSpeed(optDataValue(jsonObject, "wind_speed"))
                .windDirection(optDataValue(jsonObject, "wind_direction"))
                .waveHeight(optDataValue(jsonObject, "wave_height"))
                .waveDomPeriod(optDataValue(jsonObject, "wave_dom_period"))
                .waterTemperature(optDataValue(jsonObject, "water_temperature"))
                .tide(optDataValue(jsonObject, "tide"))
                .issueTime(optDate(jsonObject, "issuetime"))
                .build();
    }
}
