/*
 * Builds a SunEvents from the "sun" object of a response: a day type that must be one of four
 * known values, plus up to five event times. A missing "sun" object or an unknown type gives null.
 * Each time is optional: any that is missing or not in the base date pattern is skipped, and the
 * object is still returned.
 */
package com.bradanor.velocityweather.Core.Parsers.Astronomy;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import java.text.ParseException;

import org.json.JSONObject;

public class SunEventsParser extends Parser {
    @Nullable
    @Override
    public SunEvents parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    public SunEvents parseDataItem(@NonNull final JSONObject jsonObject) {
        final JSONObject sunJSON = jsonObject.optJSONObject("sun");
        if (sunJSON == null) return null;
        final String rawType = sunJSON.optString("type", null);
        if (rawType == null) return null;
        // "No data" acts as a sentinel; it survives the switch only when rawType matched no case,
        // which the check below turns into null.
        String type = "No data";
        switch (rawType) {
            case "regular":
                type = "Regular";
                break;
            case "polar_day":
                type = "Polar day";
                break;
            case "polar_night":
                type = "Polar night";
                break;
            case "polar_twilight":
                type = "Polar twilight";
                break;
        }

        if (TextUtils.equals(type, "No data"))
            // In this case there is an invalid rawType input
            return null;

        // The type is fixed at construction, and the times are assigned field by field afterwards
        // so that each one can fail on its own.
        final SunEvents sunEvents = new SunEvents(type);
        try {
            // A missing key gives optString's empty string, which the date parser rejects with
            // ParseException, so the field keeps whatever value SunEvents gave it and the
            // remaining times are still tried.
            sunEvents.setTime = getBaronDateParse(sunJSON.optString("set"));
        } catch (final ParseException e) {
            // Do nothing
        }
        try {
            sunEvents.riseTime = getBaronDateParse(sunJSON.optString("rise"));
        } catch (final ParseException e) {
            // Do nothing
        }
        try {
            sunEvents.dawnTime = getBaronDateParse(sunJSON.optString("dawn"));
        } catch (final ParseException e) {
            // Do nothing
        }
        try {
            sunEvents.duskTime = getBaronDateParse(sunJSON.optString("dusk"));
        } catch (final ParseException e) {
            // Do nothing
        }
        try {
            sunEvents.noonTime = getBaronDateParse(sunJSON.optString("noon"));
        } catch (final ParseException e) {
            // Do nothing
        }
        return sunEvents;
    }
}
