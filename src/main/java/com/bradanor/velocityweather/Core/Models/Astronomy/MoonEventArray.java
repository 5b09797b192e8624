/*
 * A typed list of moon events; both constructors defer to APIList, one empty and one from an
 * existing list.
 */
package com.bradanor.velocityweather.Core.Models.Astronomy;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class MoonEventArray extends APIList<MoonEvent> {

    public MoonEventArray() {
        super();
    }

    public MoonEventArray(List<? extends MoonEvent> list) {
        super(list);
    }
}
