/*
 * Typed list of volcanic ash advisories; it is created empty or from a list handed to APIList's
 * constructor.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class VolcanicEruptionArray extends APIList<VolcanicEruption> {

    public VolcanicEruptionArray() {
        super();
    }

    public VolcanicEruptionArray(List<? extends VolcanicEruption> list) {
        super(list);
    }
}
