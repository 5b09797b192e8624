/*
 * Parses local storm reports into LocalStormReport models. A position and a type string are
 * required, and the remaining text fields and the issue time are optional. The array form wraps
 * the base Parser's result in a LocalStormReportArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReport;
import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReportArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the API's LocalStormReport items into LocalStormReports and a LocalStormReportArray.
 */
public class LocalStormReportParser extends Parser {

    @NonNull
    @Override
    public LocalStormReportArray parse(@NonNull final JSONArray jsonArray) {
        return new LocalStormReportArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public LocalStormReport parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected LocalStormReport parseDataItem(@NonNull final JSONObject jsonObject) {
        final LatLng coordinate = optCoordinate(jsonObject.optJSONArray("coordinates"));
        final String type = jsonObject.optString("type", null);
        // Type is checked together with the position because both go to the builder factory rather
        // than to setters.
        if (coordinate == null || type == null) return null;
        return LocalStormReport.builder(coordinate, type)
                .source(jsonObject.optString("source", null))
                .magnitude(jsonObject.optString("magnitude", null))
                .nwsOffice(jsonObject.optString("nws_office", null))
                .text(jsonObject.optString("text", null))
                .county(jsonObject.optString("county", null))
                .city(jsonObject.optString("city", null))
                .state(jsonObject.optString("state", null))
                .issueTime(optDate(jsonObject, "issuetime"))
                .build();
    }
}
