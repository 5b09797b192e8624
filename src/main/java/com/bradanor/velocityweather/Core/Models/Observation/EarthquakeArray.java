/*
 * Typed APIList of earthquakes; the empty constructor implicitly calls super(), and the other
 * passes the list on to APIList.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of Earthquakes.
 */
public class EarthquakeArray extends APIList<Earthquake>
{
    public EarthquakeArray() { }

    public EarthquakeArray(List<? extends Earthquake> list)
    {
        super(list);
    }
}
