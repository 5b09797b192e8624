/*
 * Reads a time zone name, UTC offset text, abbreviation and DST flag into a UTCOffset. Only the
 * single-object parse is overridden.
 */
package com.bradanor.velocityweather.Core.Parsers.Miscellaneous;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.UTCOffset;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import org.json.JSONObject;

import java.util.TimeZone;

/**
 * Parses a place's time zone and UTC offset at a time.
 */
public class UTCOffsetParser extends Parser {

    @Nullable
    @Override
    public UTCOffset parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected UTCOffset parseDataItem(@NonNull final JSONObject jsonObject) {
        final String zoneName = jsonObject.optString("tz_name", null);
        final String utcOffset = jsonObject.optString("utc_offset", null);
        final String abbreviation = jsonObject.optString("tz_abbrev", null);
        // All four fields must be present. dst is tested with has() because optBoolean would read
        // a missing flag as false.
        if (zoneName == null || utcOffset == null || abbreviation == null || !jsonObject.has("dst")) return null;
        // TimeZone.getTimeZone returns GMT for a name it does not know, so an unrecognised tz_name
        // still yields a model.
        return new UTCOffset(TimeZone.getTimeZone(zoneName), utcOffset, jsonObject.optBoolean("dst"), abbreviation);
    }
}
