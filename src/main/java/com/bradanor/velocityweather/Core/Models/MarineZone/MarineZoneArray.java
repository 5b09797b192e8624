/*
 * Typed APIList of marine zones; the empty constructor calls APIList's default constructor
 * implicitly, and the other passes a list through.
 */
package com.bradanor.velocityweather.Core.Models.MarineZone;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of MarineZones.
 */
public class MarineZoneArray extends APIList<MarineZone>
{
    public MarineZoneArray() { }

    public MarineZoneArray(List<? extends MarineZone> list)
    {
        super(list);
    }
}
