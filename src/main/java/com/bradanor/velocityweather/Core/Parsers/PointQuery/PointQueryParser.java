/*
 * Reads the nested point object of a point query, picks a PointQuery subtype from its type string
 * and tags the result with the product code given at construction. An unknown or missing type, or
 * a type without the field it needs, gives null.
 */
package com.bradanor.velocityweather.Core.Parsers.PointQuery;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.PointQuery.AlertPointQuery;
import com.bradanor.velocityweather.Core.Models.PointQuery.EmptyPointQuery;
import com.bradanor.velocityweather.Core.Models.PointQuery.NumericPointQuery;
import com.bradanor.velocityweather.Core.Models.PointQuery.TextPointQuery;
import com.bradanor.velocityweather.Core.Models.PointQuery.VectorPointQuery;
import com.bradanor.velocityweather.Core.Parsers.NWSAlerts.AlertParser;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import org.json.JSONObject;

/**
 * Parses a product's value at a point, {"point": {"type": numeric|text|vector|alert|none, ...}},
 * into the matching PointQuery.
 */
public class PointQueryParser extends Parser {
    /**
     * This code is attached to every result except the alert case, whose AlertPointQuery carries
     * only the parsed Alert.
     */
    private final String productCode;

    public PointQueryParser(@NonNull String productCode) {
        this.productCode = productCode;
    }

    @Nullable
    @Override
    protected APIModel parseDataItem(@NonNull JSONObject jsonObject) {
        JSONObject point = jsonObject.optJSONObject("point");
        if (point == null) return null;
        // Built once for the numeric and vector cases. A missing value makes optDouble return NaN,
        // and each case that needs the value checks for a null from DataValue.build.
        DataValue value = DataValue.build(point.optDouble("value"), point.optString("units", null));
        // A missing type reads as an empty string, which falls to the default and returns null.
        switch (point.optString("type")) {
            case "numeric":
                return value == null ? null : new NumericPointQuery(productCode, value, point.optString("prefix", null));
            case "text":
                String text = point.optString("text", null);
                return text == null ? null : new TextPointQuery(productCode, text);
            case "vector":
                // Without a direction key, the vector is the magnitude alone. With one, the
                // cardinal text (empty if missing) and the integer direction are used, and the
                // value is passed even if null.
                if (!point.has("direction")) return value == null ? null : new VectorPointQuery(productCode, value);
                return new VectorPointQuery(productCode, point.optString("cardinal"), point.optInt("direction"), value);
            case "alert":
                JSONObject alert = point.optJSONObject("alert");
                // This delegates to AlertParser, so an alert missing code, type, text or valid_end
                // makes the whole query null.
                Alert parsed = alert == null ? null : new AlertParser().parse(alert);
                return parsed == null ? null : new AlertPointQuery(parsed);
            case "none":
                return new EmptyPointQuery(productCode);
            default:
                return null;
        }
    }
}
