/*
 * Reads SIGWX entries from API JSON into SIGWX models and wraps array results in a SIGWXArray.
 * Whether an entry is kept is decided by parseDataItem alone.
 */
package com.bradanor.velocityweather.Core.Parsers.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Aviation.SIGWX;
import com.bradanor.velocityweather.Core.Models.Aviation.SIGWXArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses SIGWX items. An item without url is dropped.
 */
public class SIGWXIParser extends Parser {

    @NonNull
    @Override
    public SIGWXArray parse(@NonNull final JSONArray jsonArray) {
        return new SIGWXArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public SIGWX parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected SIGWX parseDataItem(@NonNull final JSONObject jsonObject) {
        final String region = jsonObject.optString("region", null);
        final String level = jsonObject.optString("level", null);
        // The inherited optDate parses issuetime and valid_time, and either may be null in the
        // model.
        final Date issueTime = optDate(jsonObject, "issuetime");
        final Date validTime = optDate(jsonObject, "valid_time");
        final String url = jsonObject.optString("url", null);
        // The url is the only required field. An object holding just a url still yields a SIGWX
        // with region, level and both times null.
        if (url == null) return null;
        return new SIGWX(region, level, issueTime, validTime, url);
    }
}
