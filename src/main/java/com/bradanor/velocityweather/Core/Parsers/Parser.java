/*
 * Base class for the API parsers: subclasses supply parseDataItem and inherit two entry points
 * plus shared helpers for dates, DataValues and coordinates. The array entry point runs
 * parseDataItem over every element and collects the non-null models into an APIList in input
 * order. The object entry point hands the object to parseDataItem directly. Dates go through a
 * single pattern, yyyy-MM-dd'T'HH:mm:ss'Z' in GMT, held per thread.
 */
package com.bradanor.velocityweather.Core.Parsers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.gms.maps.model.LatLng;

public abstract class Parser implements IParser {
    /**
     * SimpleDateFormat keeps mutable state while formatting and parsing and is not safe to share
     * between threads, so each thread lazily gets its own instance on its first get().
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createDateFormat();
        }

        protected SimpleDateFormat createDateFormat() {
            // The Z is quoted, so it is matched as a literal letter rather than read as a zone
            // offset; the GMT zone set below is what makes the times UTC.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format;
        }
    };

    @NonNull
    @Override
    public APIList parse(@NonNull final JSONArray jsonArray) {
        Preconditions.checkNotNull(jsonArray, "jsonArray cannot be null");
        final APIList apiList = new APIList();
        // Elements that are not JSON objects give null from optJSONObject and are skipped, as are
        // items parseDataItem rejects; an empty array gives an empty list.
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                final APIModel apiItem = parseDataItem(jsonObject);
                if (apiItem != null) {
                    apiList.add(apiItem);
                }
            }
        }
        return apiList;
    }

    @Nullable
    @Override
    public APIModel parse(@NonNull final JSONObject jsonObject) {
        Preconditions.checkNotNull(jsonObject, "jsonObject cannot be null");
        return parseDataItem(jsonObject);
    }

    protected String getBaronDateFormat(final Date date) {
        // Formats into the same pattern, so a Date written here parses again with
        // getBaronDateParse.
        return dateFormat.get().format(date);
    }

    protected Date getBaronDateParse(final String date) throws ParseException {
        // Throws ParseException when the start of the string doesn't match; each caller decides
        // whether that drops the whole item or only one field.
        return dateFormat.get().parse(date);
    }

    /**
     * The DataValue {"value": n, "units": "..."} under key; null when it or its value is missing.
     */
    @Nullable
    protected static DataValue optDataValue(@NonNull final JSONObject jsonObject, @NonNull final String key) {
        final JSONObject value = jsonObject.optJSONObject(key);
        if (value == null) return null;
        return DataValue.build(value.optDouble("value"), value.optString("units", null));
    }

    /**
     * A point written [lon, lat]; null when missing or short.
     */
    @Nullable
    protected static LatLng optCoordinate(@Nullable final JSONArray lonLat) {
        if (lonLat == null || lonLat.length() < 2) return null;
        // optDouble yields NaN for a missing or non-numeric entry, which the check below rejects.
        final double lon = lonLat.optDouble(0), lat = lonLat.optDouble(1);
        if (Double.isNaN(lon) || Double.isNaN(lat)) return null;
        return new LatLng(lat, lon);
    }

    /**
     * Points written [[lon, lat], ...]; malformed points are skipped.
     */
    @NonNull
    protected static List<LatLng> optCoordinates(@Nullable final JSONArray points) {
        final List<LatLng> result = new ArrayList<>();
        for (int i = 0; points != null && i < points.length(); i++) {
            final LatLng point = optCoordinate(points.optJSONArray(i));
            if (point != null) result.add(point);
        }
        return result;
    }

    /**
     * The time under key, or null when it is missing or not in the API's format.
     */
    @Nullable
    protected Date optDate(@NonNull final JSONObject jsonObject, @NonNull final String key) {
        try {
            // A missing key gives optString's empty string, which fails to parse and so also
            // returns null.
            return getBaronDateParse(jsonObject.optString(key));
        } catch (final ParseException e) {
            return null;
        }
    }

    /**
     * Creates a model from a JSONObject data point
     *
     * @param jsonObject json object with model data
     * @return model parsed from jsonObject
     */
    @Nullable
    protected abstract APIModel parseDataItem(@NonNull final JSONObject jsonObject);
}
