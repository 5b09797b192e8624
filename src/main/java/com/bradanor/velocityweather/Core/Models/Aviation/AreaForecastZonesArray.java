/*
 * Typed list of area forecast zones; it starts empty or from a given list, which is passed to
 * APIList's constructor.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class AreaForecastZonesArray extends APIList<AreaForecastsZone> {

    public AreaForecastZonesArray() {
        super();
    }

    public AreaForecastZonesArray(List<? extends AreaForecastsZone> list) {
        super(list);
    }
}
