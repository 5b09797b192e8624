/*
 * Typed list of storm vectors; it is created empty or from a list handed to APIList's constructor.
 */
package com.bradanor.velocityweather.Core.Models.StormVectors;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class StormVectorArray extends APIList<StormVector> {

    public StormVectorArray() {
        super();
    }

    public StormVectorArray(List<? extends StormVector> list) {
        super(list);
    }
}
