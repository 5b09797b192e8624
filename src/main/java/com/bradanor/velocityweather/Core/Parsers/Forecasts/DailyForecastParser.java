/*
 * Turns each daily forecast object into a DailyForecast through its builder, with the minimum and
 * maximum temperature as the builder's required arguments. The day and night sub-objects each go
 * to the private forecast helper, which builds a DailyForecast.Forecast or gives null, so a day
 * may have either half, both or neither. Array results are wrapped in a DailyForecastArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Forecasts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecastArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a point's daily forecasts: temp_min and temp_max (required), description, and the
 * "day" and "night" halves.
 */
public class DailyForecastParser extends Parser {

    @NonNull
    @Override
    public DailyForecastArray parse(@NonNull final JSONArray jsonArray) {
        return new DailyForecastArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public DailyForecast parse(@NonNull final JSONObject jsonObject) {
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected DailyForecast parseDataItem(@NonNull final JSONObject jsonObject) {
        final DataValue min = optDataValue(jsonObject, "temp_min");
        final DataValue max = optDataValue(jsonObject, "temp_max");
        // Both temperature bounds are needed before the builder can be created. If one is missing,
        // the whole day is dropped, even when its halves are complete.
        if (min == null || max == null) return null;
        // A null from forecast() is handed to the builder as it is, so a missing or
        // temperature-less half does not drop the day.
        return DailyForecast.builder(min, max)
                .description(jsonObject.optString("description", null))
                .daytimeForecast(forecast(jsonObject.optJSONObject("day")))
                .nighttimeForecast(forecast(jsonObject.optJSONObject("night")))
                .build();
    }

    /**
     * Serves both halves, so day and night objects are read with the same field names. Returns
     * null for a missing half or for one without a temperature.
     */
    @Nullable
    private DailyForecast.Forecast forecast(@Nullable final JSONObject half) {
        if (half == null) return null;
        final DataValue temperature = optDataValue(half, "temperature");
        if (temperature == null) return null;
        // weather_code is a nested object whose text and value are read separately; when it is
        // absent, both become null.
        final JSONObject weatherCode = half.optJSONObject("weather_code");
        // All other fields are optional. Absent strings become null through the null fallback, and
        // dates and data values come from the inherited optDate and optDataValue.
        return DailyForecast.Forecast.builder(temperature)
                .description(half.optString("description", null))
                .validBegin(optDate(half, "valid_begin"))
                .validEnd(optDate(half, "valid_end"))
                .dewPoint(optDataValue(half, "dew_point"))
                .heatIndex(optDataValue(half, "heat_index"))
                .windChill(optDataValue(half, "wind_chill"))
                .cloudCoverText(half.optString("cloud_cover_text", null))
                .cloudCoverValue(optDataValue(half, "cloud_cover"))
                .weatherCodeText(weatherCode == null ? null : weatherCode.optString("text", null))
                .weatherCodeValue(weatherCode == null ? null : weatherCode.optString("value", null))
                .relativeHumidity(optDataValue(half, "relative_humidity"))
                .precipitationProbability(optDataValue(half, "precip_probability"))
                .precipitationSnow(optDataValue(half, "precip_snow"))
                .precipitationLiquid(optDataValue(half, "precip_liquid"))
                .windSpeed(optDataValue(half, "wind_speed"))
                .windDirection(optDataValue(half, "wind_direction"))
                .windGust(optDataValue(half, "wind_gust"))
                .pressure(optDataValue(half, "pressure"))
                .pressureMax(optDataValue(half, "pressure_max"))
                .pressureMin(optDataValue(half, "pressure_min"))
                .text(half.optString("text", null))
                .build();
    }
}
