/*
 * Turns tropical cyclone history JSON into TropicalHistory models. parseDataItem needs a points
 * array, has parsePoints build each TropicalCyclonePoint through parsePoint, and then adds the
 * issue time. Any point that throws while parsing is dropped. It reads the same point fields as
 * the cone parser, without cone radius or endpoints and with the point type fixed at 0.
 */
package com.bradanor.velocityweather.Core.Parsers.Tropical;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalHistory;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalHistoryArray;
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

public class TropicalCycloneHistoryParser extends Parser {
    /**
     * Single-object entry point that delegates to parseDataItem, so it yields null under the same
     * conditions.
     */
    @Nullable
    public TropicalHistory parse(@NonNull JSONObject jsonData) {
        Preconditions.checkNotNull(jsonData, "jsonData cannot be null");

        return parseDataItem(jsonData);
    }

    /**
     * The base Parser produces the list, which is cast to history items and wrapped in a
     * TropicalHistoryArray.
     */
    @NonNull
    public TropicalHistoryArray parse(@NonNull JSONArray jsonArray) {
        Preconditions.checkNotNull(jsonArray, "jsonArray cannot be null");

        APIList<TropicalHistory> data = (APIList<TropicalHistory>) super.parse(jsonArray);
        return new TropicalHistoryArray(data);
    }

    @Nullable
    public TropicalHistory parseDataItem(@NonNull JSONObject jsonItem) {
        Preconditions.checkNotNull(jsonItem, "jsonItem cannot be null");

        TropicalHistory returnValue = null;

        String name = jsonItem.optString("name");
        if (name == null) {
            return null;
        }
        // A missing points array means there is no track to show, so the item becomes null.
        JSONArray jsonPoints = jsonItem.optJSONArray("points");
        if (jsonPoints == null) {
            return null;
        }
        List<TropicalCyclonePoint> points = parsePoints(jsonPoints);
        // The item becomes null when no point survived parsing, for example when every point lacks
        // its time.
        if (points.size() > 0) {
            returnValue = new TropicalHistory(name, points);
            try {
                // An issue time that fails to parse is only logged, and the history is kept
                // without it.
                returnValue.issueTime = getBaronDateParse(jsonItem.optString("issuetime"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return returnValue;
    }

    private List<TropicalCyclonePoint> parsePoints(@NonNull JSONArray jsonPoints) {
        Preconditions.checkNotNull(jsonPoints, "jsonPoints cannot be null");

        List<TropicalCyclonePoint> points = new ArrayList<>();
        for (int i = 0; i < jsonPoints.length(); i++) {
            JSONObject jsonPoint = jsonPoints.optJSONObject(i);
            // Non-object entries are skipped, and points that throw are logged and omitted, so the
            // list can be shorter than the JSON array.
            if (jsonPoint != null) {
                try {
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

        // These getters make coordinates, wind, wind.classification and time mandatory, and a
        // missing one throws so the point is discarded.
        JSONArray jsonCoordinates = jsonPoint.getJSONArray("coordinates");
        JSONObject jsonWind = jsonPoint.getJSONObject("wind");
        JSONObject jsonClassification = jsonWind.getJSONObject("classification");
        String time = jsonPoint.getString("time");

        LatLng coordinates = new LatLng(jsonCoordinates.getDouble(1), jsonCoordinates.getDouble(0));
        Date date = getBaronDateParse(time);
        String value = jsonClassification.getString("value");
        String text = jsonClassification.getString("text");
        // Every history point gets type 0, unlike the cone parser's 1 for the first entry and 2
        // for the rest.
        TropicalCyclonePoint p = new TropicalCyclonePoint(coordinates, 0, date, text, value);

        // One "units" string covers both sustained wind and gust. Missing numbers come through
        // optDouble as NaN.
        p.windMaxSustained = DataValue.build(jsonWind.optDouble("max_sustained"), jsonWind.optString("units",null));
        p.windGust = DataValue.build(jsonWind.optDouble("gust"), jsonWind.optString("units",null));

        return p;
    }
}
