/*
 * Typed list of NOTAM stations; it is created empty or from a list handed to APIList's
 * constructor.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class NOTAMArray extends APIList<NOTAMStation> {

    public NOTAMArray() {
        super();
    }

    public NOTAMArray(List<? extends NOTAMStation> list) {
        super(list);
    }
}
