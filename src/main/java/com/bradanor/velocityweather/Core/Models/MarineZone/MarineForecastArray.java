/*
 * Typed APIList of marine forecasts; the empty constructor relies on an implicit call to super(),
 * and the other hands the list to APIList.
 */
package com.bradanor.velocityweather.Core.Models.MarineZone;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of MarineForecasts.
 */
public class MarineForecastArray extends APIList<MarineForecast>
{
    public MarineForecastArray() { }

    public MarineForecastArray(List<? extends MarineForecast> list)
    {
        super(list);
    }
}
