/*
 * A typed list of pilot reports; both constructors defer to APIList, one empty and one from a
 * given list.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class AircraftReportsArray extends APIList<AircraftReport> {

    public AircraftReportsArray() {
        super();
    }

    public AircraftReportsArray(List<? extends AircraftReport> list) {
        super(list);
    }
}
