/*
 * Typed list of winds-and-temperatures stations, built empty or from a list passed to APIList.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class WindsAndTemperaturesArray extends APIList<WindsAndTemperatures> {

    public WindsAndTemperaturesArray() {
        super();
    }

    public WindsAndTemperaturesArray(List<? extends WindsAndTemperatures> list) {
        super(list);
    }
}
