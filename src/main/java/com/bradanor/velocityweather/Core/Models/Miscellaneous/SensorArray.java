/*
 * Typed APIList of sensors; the empty constructor implicitly calls super(), and the other passes
 * the list on.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of Sensors.
 */
public class SensorArray extends APIList<Sensor>
{
    public SensorArray() { }

    public SensorArray(List<? extends Sensor> list)
    {
        super(list);
    }
}
