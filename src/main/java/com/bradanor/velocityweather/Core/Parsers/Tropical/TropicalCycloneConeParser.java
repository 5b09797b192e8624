/*
 * Turns tropical cyclone cone forecast JSON into TropicalConeForecast models. parseDataItem checks
 * an item's name and points array, has parsePoints build a TropicalCyclonePoint for each point
 * object, and then adds the optional source, type, issue time, movement, pressure and cone
 * polygon. parsePoints drops any point whose parsePoint call throws. Coordinates arrive as
 * [longitude, latitude], so index 1 is always read as latitude. Only a missing points array, or no
 * point that parses, turns an item into null.
 */
package com.bradanor.velocityweather.Core.Parsers.Tropical;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalConeForecast;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalConeForecastArray;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TropicalCycloneConeParser extends Parser {
    /**
     * Entry point for a single object; it hands straight to parseDataItem, so it returns null in
     * exactly the same cases.
     */
    @Nullable
    public TropicalConeForecast parse(@NonNull JSONObject jsonData) {
        Preconditions.checkNotNull(jsonData, "jsonData cannot be null");

        return parseDataItem(jsonData);
    }

    /**
     * The base Parser builds the list, and the cast assumes it comes back as an APIList of cone
     * forecasts before it is wrapped.
     */
    @NonNull
    public TropicalConeForecastArray parse(@NonNull JSONArray jsonArray) {
        Preconditions.checkNotNull(jsonArray, "jsonArray cannot be null");

        APIList<TropicalConeForecast> data = (APIList<TropicalConeForecast>) super.parse(jsonArray);
        return new TropicalConeForecastArray(data);
    }

    @Nullable
    public TropicalConeForecast parseDataItem(@NonNull JSONObject item) {
        Preconditions.checkNotNull(item, "item cannot be null");

        TropicalConeForecast returnValue = null;

        String name = item.optString("name");
        if (name == null) {
            return null;
        }
        // An item without a points array is rejected outright rather than becoming a forecast with
        // no track.
        JSONArray jsonPoints = item.optJSONArray("points");
        if (jsonPoints == null) {
            return null;
        }
        List<TropicalCyclonePoint> points = parsePoints(jsonPoints);
        // A malformed point is already dropped inside parsePoints, so an item whose every point
        // fails also ends up returning null here.
        if (!points.isEmpty()) {
            returnValue = new TropicalConeForecast(name, points);
            returnValue.source = item.optString("source", null);
            returnValue.type = item.optString("type", null);
            try {
                // A bad or missing issue time is only logged, and the forecast is still returned
                // with issueTime left unset.
                returnValue.issueTime = getBaronDateParse(item.optString("issuetime"));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            JSONObject jsonMovement = item.optJSONObject("movement");
            if (jsonMovement != null) {
                JSONObject jsonDirection = jsonMovement.optJSONObject("direction");
                if (jsonDirection != null) {
                    // optDouble gives NaN when "value" is absent and the units fall back to null,
                    // and both are passed to DataValue.build as they are.
                    returnValue.direction = DataValue.build(jsonDirection.optDouble("value"), jsonDirection.optString("units", null));
                }

                JSONObject jsonSpeed = jsonMovement.optJSONObject("speed");
                if (jsonSpeed != null) {
                    returnValue.speed = DataValue.build(jsonSpeed.optDouble("value"), jsonSpeed.optString("units", null));
                }
            }

            JSONObject jsonPressure = item.optJSONObject("pressure");
            if (jsonPressure != null) {
                returnValue.pressure = DataValue.build(jsonPressure.optDouble("value"), jsonPressure.optString("units", null));
            }

            // Polygon points are stored as [longitude, latitude] pairs.
            JSONArray jsonCone = item.optJSONArray("cone_polygon");
            if (jsonCone != null) {
                List<LatLng> coneArray = new ArrayList<>();
                for (int i = 0; i < jsonCone.length(); i++) {
                    try {
                        JSONArray cone = jsonCone.getJSONArray(i);
                        // For example, [-80.5, 25.1] becomes LatLng(25.1, -80.5). An entry that is
                        // not an array or lacks a number throws, is logged and skipped, so the
                        // polygon can be shorter than the input.
                        coneArray.add(new LatLng(cone.getDouble(1), cone.getDouble(0)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                returnValue.polygonPoints = coneArray;
            }
        }

        return returnValue;
    }

    @NonNull
    private List<TropicalCyclonePoint> parsePoints(@NonNull JSONArray jsonPoints) {
        Preconditions.checkNotNull(jsonPoints, "jsonPoints cannot be null");

        List<TropicalCyclonePoint> points = new ArrayList<>();
        for (int i = 0; i < jsonPoints.length(); i++) {
            // Entries that are not objects are skipped silently, and a point that throws while
            // parsing is logged and left out of the list.
            JSONObject jsonPoint = jsonPoints.optJSONObject(i);
            if (jsonPoint != null) {
                try {
                    // The raw JSON index is passed, so type marking follows position in the input
                    // array, not in the returned list.
                    points.add(parsePoint(i, jsonPoint));
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return points;
    }

    private TropicalCyclonePoint parsePoint(int index, @NonNull JSONObject jsonPoint) throws ParseException, JSONException {
        Preconditions.checkNotNull(jsonPoint, "jsonPoint cannot be null");

        // Coordinates, wind, wind.classification with value and text, and time are all required.
        // Any missing one throws JSONException, and parsePoints drops the whole point.
        JSONArray jsonCoordinates = jsonPoint.getJSONArray("coordinates");
        JSONObject jsonWind = jsonPoint.getJSONObject("wind");
        JSONObject jsonClassification = jsonWind.getJSONObject("classification");
        String time = jsonPoint.getString("time");

        LatLng coordinates = new LatLng(jsonCoordinates.getDouble(1), jsonCoordinates.getDouble(0));
        // The entry at index 0 gets type 1 and every later one type 2. If entry 0 is skipped, no
        // returned point carries type 1.
        int type = 2;
        if (index == 0) {
            type = 1;
        }
        Date date = getBaronDateParse(time);
        String value = jsonClassification.getString("value");
        String text = jsonClassification.getString("text");
        TropicalCyclonePoint p = new TropicalCyclonePoint(coordinates, type, date, text, value);
        JSONObject coneRadius = jsonPoint.optJSONObject("cone_radius");
        // cone_radius is optional. When it is present, endPoints is always set, even to an empty
        // list if no endpoints array exists.
        if (coneRadius != null) {
            p.coneRadius = DataValue.build(coneRadius.optDouble("value"), coneRadius.optString("units", null));
            List<LatLng> endPoints = new ArrayList<>();
            JSONArray jsonEndPoints = coneRadius.optJSONArray("endpoints");
            if (jsonEndPoints != null) {
                for (int i = 0; i < jsonEndPoints.length(); i++) {
                    JSONArray jsonEndPoint = jsonEndPoints.optJSONArray(i);
                    if (jsonEndPoint != null) {
                        // Unlike the required coordinates, endpoints use optDouble, so a missing
                        // number yields NaN instead of dropping the endpoint.
                        endPoints.add(new LatLng(jsonEndPoint.optDouble(1), jsonEndPoint.optDouble(0)));
                    }
                }
            }
            p.endPoints = endPoints;
        }

        // The single wind "units" value is shared by both max sustained wind and gust.
        p.windMaxSustained = DataValue.build(jsonWind.optDouble("max_sustained"), jsonWind.optString("units", null));
        p.windGust = DataValue.build(jsonWind.optDouble("gust"), jsonWind.optString("units", null));

        return p;
    }

}
