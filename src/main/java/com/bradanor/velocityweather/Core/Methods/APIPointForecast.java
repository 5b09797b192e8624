/*
 * Builds unsent point forecast requests. All four methods share the private parameters helper,
 * which gives lon, lat, utc (the start time), count and, when it is not null, locale, in that
 * order. The methods differ in report path, parser and whether a locale is passed.
 */
package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecastArray;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecastArray;
import com.bradanor.velocityweather.Core.Parsers.Forecasts.DailyForecastParser;
import com.bradanor.velocityweather.Core.Parsers.Forecasts.HourlyForecastParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.Locale;

/**
 * Forecasts for a point: hourly steps, and daily forecasts (basic or user-defined-format daily,
 * UDFD) from a start time.
 */
public class APIPointForecast extends APIBase {

    public TextProductRequest<HourlyForecastArray> getPointForecastHourly(@NonNull LatLng coordinate, @NonNull Date start, int count) {
        // No locale is passed, so the query carries no locale parameter.
        return new TextProductRequest<>("reports/pointforecast/hourly", parameters(coordinate, start, count, null), new HourlyForecastParser());
    }

    /**
     * @param localeUnits "en-US-u-ms-metric" or "en-US-u-ms-ussystem"
     */
    public TextProductRequest<DailyForecastArray> getPointForecastBasic(@NonNull LatLng coordinate, @NonNull Date start, int count, @NonNull String localeUnits) {
        return new TextProductRequest<>("reports/pointforecast/basic", parameters(coordinate, start, count, localeUnits), new DailyForecastParser());
    }

    /**
     * Today's daily forecast alone.
     */
    public TextProductRequest<DailyForecast> getPointForecastBasic(@NonNull LatLng coordinate, @NonNull Date start) {
        // Fixes count at 1 and sends no locale, against the basic/day path.
        return new TextProductRequest<>("reports/pointforecast/basic/day", parameters(coordinate, start, 1, null), new DailyForecastParser());
    }

    public TextProductRequest<DailyForecastArray> getUDFDBasic(@NonNull LatLng coordinate, @NonNull Date start, int count, @NonNull String localeUnits) {
        // Uses the same parameters as the basic daily form, sent to the udfd path.
        return new TextProductRequest<>("reports/pointforecast/udfd", parameters(coordinate, start, count, localeUnits), new DailyForecastParser());
    }

    private APIParameters parameters(LatLng coordinate, Date start, int count, String localeUnits) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(start, "start cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        // The start time is sent under the key utc, formatted by getBaronDateFormat from APIBase.
        parameters.put("utc", getBaronDateFormat(start));
        parameters.put("count", count);
        // URL encoding leaves hyphens as they are, so "en-US-u-ms-metric" reaches the query
        // unchanged. With null, the key is left out entirely.
        if (localeUnits != null) parameters.put("locale", localeUnits);
        return parameters;
    }
}
