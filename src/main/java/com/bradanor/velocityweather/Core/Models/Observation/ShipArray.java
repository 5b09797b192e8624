/*
 * Typed APIList of ships; the empty constructor implicitly calls super(), and the other passes the
 * list on.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of Ships.
 */
public class ShipArray extends APIList<Ship>
{
    public ShipArray() { }

    public ShipArray(List<? extends Ship> list)
    {
        super(list);
    }
}
