/*
 * Typed APIList of alerts; the empty constructor implicitly calls super(), and the other passes
 * the list on.
 */
package com.bradanor.velocityweather.Core.Models.NWS;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of Alerts.
 */
public class AlertArray extends APIList<Alert>
{
    public AlertArray() { }

    public AlertArray(List<? extends Alert> list)
    {
        super(list);
    }
}
