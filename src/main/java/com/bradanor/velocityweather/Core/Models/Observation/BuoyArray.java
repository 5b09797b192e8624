/*
 * Typed APIList of buoys; the empty constructor implicitly calls super(), and the other passes the
 * list on.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of Buoys.
 */
public class BuoyArray extends APIList<Buoy>
{
    public BuoyArray() { }

    public BuoyArray(List<? extends Buoy> list)
    {
        super(list);
    }
}
