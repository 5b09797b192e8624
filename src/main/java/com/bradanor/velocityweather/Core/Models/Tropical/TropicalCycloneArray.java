/*
 * Typed list of tropical cyclones; it is created empty or from a list handed to APIList's
 * constructor.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class TropicalCycloneArray extends APIList<TropicalCyclone> {

    public TropicalCycloneArray() {
        super();
    }

    public TropicalCycloneArray(List<? extends TropicalCyclone> list) {
        super(list);
    }
}
