/*
 * Turns alert JSON objects into Alert models that need code, type, text and valid_end. The array
 * form wraps the base Parser's result in an AlertArray, and the object form goes straight to
 * parseDataItem.
 */
package com.bradanor.velocityweather.Core.Parsers.NWSAlerts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the API's Alert items into Alerts and a AlertArray.
 */
public class AlertParser extends Parser {

    @NonNull
    @Override
    public AlertArray parse(@NonNull final JSONArray jsonArray) {
        return new AlertArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public Alert parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected Alert parseDataItem(@NonNull final JSONObject jsonObject) {
        final String code = jsonObject.optString("code", null);
        final String type = jsonObject.optString("type", null);
        final String text = jsonObject.optString("text", null);
        final String validEnd = jsonObject.optString("valid_end", null);
        // If any of the four keys is missing, the result is null rather than a partial Alert.
        // valid_end stays the raw string here, while the polygon parser turns it into a Date.
        if (code == null || type == null || text == null || validEnd == null) return null;
        return new Alert(code, type, text, validEnd);
    }
}
