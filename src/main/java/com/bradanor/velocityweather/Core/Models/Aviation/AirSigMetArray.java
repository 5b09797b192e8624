/*
 * A typed list of AirSigMet advisories; the constructors defer to APIList, one empty and one from
 * a given list.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class AirSigMetArray extends APIList<AirSigMet> {

    public AirSigMetArray() {
        super();
    }

    public AirSigMetArray(List<? extends AirSigMet> list) {
        super(list);
    }
}
