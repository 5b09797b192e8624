/*
 * Parses TFR objects into TFR models and array results into a TFRArray. Each item's area is read
 * as a polygon from its coordinates array, and parseDataItem keeps only items whose outline can
 * enclose an area.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Aviation.TFR;
import com.bradanor.velocityweather.Core.Models.Aviation.TFRArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses TFR items. An item without id, coordinates is dropped.
 */
public class TFRParser extends Parser {

    @NonNull
    @Override
    public TFRArray parse(@NonNull final JSONArray jsonArray) {
        return new TFRArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public TFR parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected TFR parseDataItem(@NonNull final JSONObject jsonObject) {
        final String identifier = jsonObject.optString("id", null);
        final String type = jsonObject.optString("type", null);
        final String text = jsonObject.optString("text", null);
        final Date validBegin = optDate(jsonObject, "valid_begin");
        final Date validEnd = optDate(jsonObject, "valid_end");
        // Read before the check because its size decides whether the item survives.
        final List<LatLng> polygon = optCoordinates(jsonObject.optJSONArray("coordinates"));
        // Three points is the fewest that bound an area, so a two-point outline gives null and a
        // triangle passes. type, text and both dates stay optional.
        if (identifier == null || polygon.size() < 3) return null;
        return new TFR(identifier, type, text, validBegin, validEnd, polygon);
    }
}
