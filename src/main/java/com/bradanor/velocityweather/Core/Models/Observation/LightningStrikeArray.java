/*
 * Typed APIList of lightning strikes; the empty constructor implicitly calls super(), and the
 * other passes the given list on to APIList.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of LightningStrikes.
 */
public class LightningStrikeArray extends APIList<LightningStrike>
{
    public LightningStrikeArray() { }

    public LightningStrikeArray(List<? extends LightningStrike> list)
    {
        super(list);
    }
}
