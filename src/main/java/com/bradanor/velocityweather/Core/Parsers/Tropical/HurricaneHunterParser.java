/*
 * Builds hurricane hunter flights from JSON. Each flight's points are filtered and sorted by time,
 * and the newest point is marked as the airplane while the rest stay base track points. The array
 * form casts the base Parser's result to an APIList of HurricaneHunter and wraps it in a
 * HurricaneHunterArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Tropical;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterArray;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses reconnaissance flights: {"aircraft_id", "points":[{coordinates, time, altitude, wind_speed}]}.
 * Points without coordinates or time are dropped; a flight with none left is dropped.
 */
public class HurricaneHunterParser extends Parser {

    @Nullable
    @Override
    public HurricaneHunter parse(@NonNull JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @NonNull
    @Override
    public HurricaneHunterArray parse(@NonNull JSONArray jsonArray) {
        APIList<HurricaneHunter> data = (APIList<HurricaneHunter>) super.parse(jsonArray);
        return new HurricaneHunterArray(data);
    }

    @Nullable
    @Override
    protected HurricaneHunter parseDataItem(@NonNull JSONObject jsonObject) {
        String aircraftId = jsonObject.optString("aircraft_id", null);
        JSONArray jsonPoints = jsonObject.optJSONArray("points");
        // Both the id and the points array are required. An empty array passes here but is caught
        // after the loop.
        if (aircraftId == null || jsonPoints == null) return null;

        List<HurricaneHunterPoint> points = new ArrayList<>();
        for (int i = 0; i < jsonPoints.length(); i++) {
            // optJSONObject gives null for an entry that isn't an object, and that entry is
            // skipped like a point without coordinates or time.
            JSONObject jsonPoint = jsonPoints.optJSONObject(i);
            LatLng coordinate = jsonPoint == null ? null : optCoordinate(jsonPoint.optJSONArray("coordinates"));
            Date time = jsonPoint == null ? null : optDate(jsonPoint, "time");
            if (coordinate == null || time == null) continue;
            points.add(new HurricaneHunterPoint(coordinate, HurricaneHunterPoint.Type.BASE,
                    optDataValue(jsonPoint, "altitude"), optDataValue(jsonPoint, "wind_speed"), time));
        }
        // A flight whose points were all skipped is dropped, which also keeps the points.get below
        // off an empty list.
        if (points.isEmpty()) return null;
        // In time order; the newest observation is where the airplane is.
        Collections.sort(points, (a, b) -> a.time.compareTo(b.time));
        HurricaneHunterPoint last = points.get(points.size() - 1);
        // The last point is replaced by a copy typed AIRPLANE. For example, points at times 3, 1,
        // 2 sort to 1, 2, 3, and only the one at 3 becomes the airplane, even though it came first
        // in the JSON.
        points.set(points.size() - 1, new HurricaneHunterPoint(last.coordinate, HurricaneHunterPoint.Type.AIRPLANE,
                last.altitude, last.windSpeed, last.time));
        return new HurricaneHunter(aircraftId, points);
    }
}
