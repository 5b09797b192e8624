/*
 * Turns TAF objects from the API into TAF models and wraps arrays in a TAFArray. parseDataItem
 * reads the station id, position, raw report text and three dates before deciding whether to build
 * the model.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Aviation.TAF;
import com.bradanor.velocityweather.Core.Models.Aviation.TAFArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses TAF items. An item without id, raw_text is dropped.
 */
public class TAFParser extends Parser {

    @NonNull
    @Override
    public TAFArray parse(@NonNull final JSONArray jsonArray) {
        return new TAFArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public TAF parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected TAF parseDataItem(@NonNull final JSONObject jsonObject) {
        final String identifier = jsonObject.optString("id", null);
        final LatLng coordinate = optCoordinate(jsonObject.optJSONArray("coordinates"));
        final String rawText = jsonObject.optString("raw_text", null);
        final Date issueTime = optDate(jsonObject, "issuetime");
        final Date validBegin = optDate(jsonObject, "valid_begin");
        final Date validEnd = optDate(jsonObject, "valid_end");
        // The coordinate and all three dates are optional, so a TAF can exist with no map position
        // and no validity window.
        if (identifier == null || rawText == null) return null;
        return new TAF(identifier, coordinate, rawText, issueTime, validBegin, validEnd);
    }
}
