/*
 * Typed APIList of placemarks; the empty constructor implicitly calls super(), and the other
 * passes the list on.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

/**
 * A list of Placemarks.
 */
public class PlacemarkArray extends APIList<Placemark>
{
    public PlacemarkArray() { }

    public PlacemarkArray(List<? extends Placemark> list)
    {
        super(list);
    }
}
