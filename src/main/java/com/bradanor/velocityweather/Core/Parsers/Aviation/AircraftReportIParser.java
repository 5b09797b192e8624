/*
 * Turns JSON aircraft reports into AircraftReport models. parse(JSONArray) wraps the base Parser's
 * list result in an AircraftReportsArray, and parse(JSONObject) passes one object to
 * parseDataItem. parseDataItem reads every field with optional getters and builds a report only
 * when a position and an issue time are present.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Aviation.AircraftReport;
import com.bradanor.velocityweather.Core.Models.Aviation.AircraftReportsArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses AircraftReport items. An item without coordinates, issuetime is dropped.
 */
public class AircraftReportIParser extends Parser {

    @NonNull
    @Override
    public AircraftReportsArray parse(@NonNull final JSONArray jsonArray) {
        return new AircraftReportsArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public AircraftReport parse(@NonNull final JSONObject jsonObject) {
        // Returns parseDataItem's result unchanged, so a single object missing a required field
        // also gives null.
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected AircraftReport parseDataItem(@NonNull final JSONObject jsonObject) {
        // optString with a null fallback gives null for an absent key, so missing text fields stay
        // null instead of becoming empty strings.
        final String type = jsonObject.optString("type", null);
        final String rawText = jsonObject.optString("raw_text", null);
        final LatLng coordinate = optCoordinate(jsonObject.optJSONArray("coordinates"));
        final DataValue altitude = optDataValue(jsonObject, "altitude");
        final String aircraftType = jsonObject.optString("aircraft_type", null);
        final Date issueTime = optDate(jsonObject, "issuetime");
        // All fields are read before this check. Only coordinate and issueTime are required; type,
        // rawText, altitude and aircraftType may reach the model as null.
        if (coordinate == null || issueTime == null) return null;
        return new AircraftReport(type, rawText, coordinate, altitude, aircraftType, issueTime);
    }
}
