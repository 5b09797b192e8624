/*
 * Builds alert polygons from JSON: the same code, type and text as a plain alert, plus a Date
 * valid_end and a coordinate ring. The array form wraps the base Parser's array result in an
 * AlertPolygonArray.
 */
package com.bradanor.velocityweather.Core.Parsers.NWSAlerts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygon;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the API's AlertPolygon items into AlertPolygons and a AlertPolygonArray.
 */
public class PolyAlertParser extends Parser {

    @NonNull
    @Override
    public AlertPolygonArray parse(@NonNull final JSONArray jsonArray) {
        return new AlertPolygonArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public AlertPolygon parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected AlertPolygon parseDataItem(@NonNull final JSONObject jsonObject) {
        final String code = jsonObject.optString("code", null);
        final String type = jsonObject.optString("type", null);
        final String text = jsonObject.optString("text", null);
        // The base helper reads this as a Date, and a null from it drops the item at the next
        // check, just as a missing string does.
        final Date validEnd = optDate(jsonObject, "valid_end");
        if (code == null || type == null || text == null || validEnd == null) return null;
        try {
            // The ring goes in as optCoordinates builds it from the coordinates array. The
            // constructor's IllegalArgumentException becomes null, so the exception does not leave
            // this method.
            return new AlertPolygon(code, type, text, optCoordinates(jsonObject.optJSONArray("coordinates")), validEnd);
        } catch (final IllegalArgumentException e) {
            // fewer than three points: no polygon
            return null;
        }
    }
}
