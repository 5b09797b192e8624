/*
 * Typed APIList of daily forecasts; the empty constructor calls APIList's default constructor
 * implicitly, and the other passes a list through.
 */
package com.bradanor.velocityweather.Core.Models.Forecasts;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of DailyForecasts.
 */
public class DailyForecastArray extends APIList<DailyForecast>
{
    public DailyForecastArray() { }

    public DailyForecastArray(List<? extends DailyForecast> list)
    {
        super(list);
    }
}
