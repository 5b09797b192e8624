/*
 * Typed APIList of local storm reports; the empty constructor implicitly calls super(), and the
 * other passes the list on to APIList.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of LocalStormReports.
 */
public class LocalStormReportArray extends APIList<LocalStormReport>
{
    public LocalStormReportArray() { }

    public LocalStormReportArray(List<? extends LocalStormReport> list)
    {
        super(list);
    }
}
