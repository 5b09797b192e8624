/*
 * Typed list of temporary flight restrictions, built empty or from a list passed to APIList.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class TFRArray extends APIList<TFR> {

    public TFRArray() {
        super();
    }

    public TFRArray(List<? extends TFR> list) {
        super(list);
    }
}
