/*
 * Builds one WindsAndTemperatures model per station, holding altitude levels with wind direction,
 * wind speed and temperature; array results go into a WindsAndTemperaturesArray. parseDataItem
 * checks the station fields first. It then builds a Level for each usable entry of the levels
 * array and orders the levels before building the model.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Aviation.WindsAndTemperatures;
import com.bradanor.velocityweather.Core.Models.Aviation.WindsAndTemperaturesArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses WindsAndTemperatures items. An item without id, coordinates or levels is dropped, and so
 * is a level without altitude; levels come out from the lowest up.
 */
public class WindsAndTemperaturesAloftParser extends Parser {

    @NonNull
    @Override
    public WindsAndTemperaturesArray parse(@NonNull final JSONArray jsonArray) {
        return new WindsAndTemperaturesArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public WindsAndTemperatures parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected WindsAndTemperatures parseDataItem(@NonNull final JSONObject jsonObject) {
        final String identifier = jsonObject.optString("id", null);
        final LatLng coordinate = optCoordinate(jsonObject.optJSONArray("coordinates"));
        final JSONArray jsonLevels = jsonObject.optJSONArray("levels");
        // Checked before the loop so no level work is done for a station that will be dropped. An
        // empty levels array still passes and gives a model with no levels.
        if (identifier == null || coordinate == null || jsonLevels == null) return null;
        final List<WindsAndTemperatures.Level> levels = new ArrayList<>();
        for (int i = 0; i < jsonLevels.length(); i++) {
            final JSONObject level = jsonLevels.optJSONObject(i);
            // optJSONObject gives null for a non-object entry, which is then handled like a
            // missing altitude.
            final DataValue altitude = level == null ? null : optDataValue(level, "altitude");
            // Only altitude is required per level; wind direction, wind speed and temperature may
            // be null in a Level.
            if (altitude == null) continue;
            levels.add(new WindsAndTemperatures.Level(altitude, optDataValue(level, "wind_direction"),
                    optDataValue(level, "wind_speed"), optDataValue(level, "temperature")));
        }
        // Sorts ascending by the altitude's source value, so source altitudes 9000, 3000 and 6000
        // come out as 3000, 6000, 9000. Equal altitudes keep their input order because List.sort
        // is stable.
        levels.sort((a, b) -> Double.compare(a.altitude.getSourceValue(), b.altitude.getSourceValue()));
        return new WindsAndTemperatures(identifier, coordinate, optDate(jsonObject, "issuetime"), levels);
    }
}
