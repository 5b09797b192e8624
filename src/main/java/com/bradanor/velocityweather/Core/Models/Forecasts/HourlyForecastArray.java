/*
 * Typed APIList of hourly forecasts; the empty constructor relies on an implicit call to super(),
 * and the other hands the list to APIList.
 */
package com.bradanor.velocityweather.Core.Models.Forecasts;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of HourlyForecasts.
 */
public class HourlyForecastArray extends APIList<HourlyForecast>
{
    public HourlyForecastArray() { }

    public HourlyForecastArray(List<? extends HourlyForecast> list)
    {
        super(list);
    }
}
