/*
 * A typed list of airports; the constructors defer to APIList, one empty and one from a given
 * list.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class AirportsArray extends APIList<Airport> {

    public AirportsArray() {
        super();
    }

    public AirportsArray(List<? extends Airport> list) {
        super(list);
    }
}
