/*
 * Builds an HourlyForecast for each hourly step, starting from the required temperature and adding
 * optional readings through the builder. Array results are wrapped in an HourlyForecastArray.
 */
package com.bradanor.velocityweather.Core.Parsers.Forecasts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecastArray;
import com.bradanor.velocityweather.Core.Parsers.Parser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a point's hourly forecast steps; a step without a temperature is skipped.
 */
public class HourlyForecastParser extends Parser {

    @NonNull
    @Override
    public HourlyForecastArray parse(@NonNull final JSONArray jsonArray) {
        return new HourlyForecastArray(super.parse(jsonArray));
    }

    @Nullable
    @Override
    public HourlyForecast parse(@NonNull final JSONObject jsonObject) {
        // Returns parseDataItem's result directly, so a single step missing its temperature gives
        // null here too.
        return parseDataItem(jsonObject);
    }

    @Nullable
    @Override
    protected HourlyForecast parseDataItem(@NonNull final JSONObject jsonObject) {
        final DataValue temperature = optDataValue(jsonObject, "temperature");
        // Temperature is the builder's required argument, so this check has to come before
        // building.
        if (temperature == null) return null;
        // Read as an object so its text and value can be split apart; both stay null when the
        // object is absent.
        final JSONObject weatherCode = jsonObject.optJSONObject("weather_code");
        // daylight uses optBoolean without a fallback, so a missing value reads as false. Unlike
        // the daily halves, a step has no valid_end, snow, liquid or pressure range.
        return HourlyForecast.builder(temperature)
                .daylight(jsonObject.optBoolean("daylight"))
                .validBegin(optDate(jsonObject, "valid_begin"))
                .dewPoint(optDataValue(jsonObject, "dew_point"))
                .heatIndex(optDataValue(jsonObject, "heat_index"))
                .windChill(optDataValue(jsonObject, "wind_chill"))
                .cloudCoverText(jsonObject.optString("cloud_cover_text", null))
                .cloudCoverValue(optDataValue(jsonObject, "cloud_cover"))
                .weatherCodeText(weatherCode == null ? null : weatherCode.optString("text", null))
                .weatherCodeValue(weatherCode == null ? null : weatherCode.optString("value", null))
                .relativeHumidity(optDataValue(jsonObject, "relative_humidity"))
                .precipitationProbability(optDataValue(jsonObject, "precip_probability"))
                .windSpeed(optDataValue(jsonObject, "wind_speed"))
                .windDirection(optDataValue(jsonObject, "wind_direction"))
                .windGust(optDataValue(jsonObject, "wind_gust"))
                .pressure(optDataValue(jsonObject, "pressure"))
                .build();
    }
}
