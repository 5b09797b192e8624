/*
 * Converts a marine forecast object and its list of forecast periods into a MarineForecast through
 * builders, and puts array results into a MarineForecastArray. parseDataItem has no required field
 * and no null check; it returns whatever the builder builds.
 */
package com.bradanor.velocityweather.Core.Parsers.MarineZone;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.MarineZone.MarineForecast;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineForecastArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses the API's MarineForecast items into MarineForecasts and a MarineForecastArray.
 */
public class MarineForecastParser extends Parser {

    @NonNull
    @Override
    public MarineForecastArray parse(@NonNull final JSONArray jsonArray) {
        return new MarineForecastArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public MarineForecast parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected MarineForecast parseDataItem(@NonNull final JSONObject jsonObject) {
        final JSONArray periods = jsonObject.optJSONArray("forecasts");
        final List<MarineForecast.ZoneForecast> forecasts = new ArrayList<>();
        // The null test sits in the loop condition, so a missing forecasts array gives an empty
        // list instead of an exception.
        for (int i = 0; periods != null && i < periods.length(); i++) {
            final JSONObject period = periods.optJSONObject(i);
            // Non-object entries are skipped, so [{...}, 5, {...}] gives two periods in input
            // order.
            if (period == null) continue;
            forecasts.add(MarineForecast.ZoneForecast.builder()
                    .period(period.optString("period", null))
                    .text(period.optString("text", null))
                    .build());
        }
        // issuetime is passed on as the raw string, not parsed with optDate, so the model receives
        // it unconverted.
        return MarineForecast.builder()
                .category(jsonObject.optString("category", null))
                .fileHeader(jsonObject.optString("file_header", null))
                .zoneId(jsonObject.optString("zone_id", null))
                .nwsOffice(jsonObject.optString("nws_office", null))
                .blockHeader(jsonObject.optString("block_header", null))
                .text(jsonObject.optString("text", null))
                .issueTime(jsonObject.optString("issuetime", null))
                .forecasts(forecasts)
                .build();
    }
}
