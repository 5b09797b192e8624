/*
 * Typed list of terminal aerodrome forecasts, built empty or from a list passed to APIList.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class TAFArray extends APIList<TAF> {

    public TAFArray() {
        super();
    }

    public TAFArray(List<? extends TAF> list) {
        super(list);
    }
}
