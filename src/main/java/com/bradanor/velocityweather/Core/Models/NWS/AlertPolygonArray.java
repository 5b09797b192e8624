/*
 * Typed APIList of alert polygons; the empty constructor implicitly calls super(), and the other
 * passes the list on to APIList.
 */
package com.bradanor.velocityweather.Core.Models.NWS;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of AlertPolygons.
 */
public class AlertPolygonArray extends APIList<AlertPolygon>
{
    public AlertPolygonArray() { }

    public AlertPolygonArray(List<? extends AlertPolygon> list)
    {
        super(list);
    }
}
