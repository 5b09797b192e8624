/*
 * Typed APIList of radars; the empty constructor implicitly calls super(), and the other passes
 * the list on.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of Radars.
 */
public class RadarArray extends APIList<Radar>
{
    public RadarArray() { }

    public RadarArray(List<? extends Radar> list)
    {
        super(list);
    }
}
