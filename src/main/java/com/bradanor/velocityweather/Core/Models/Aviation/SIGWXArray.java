/*
 * Typed list of significant weather charts, built empty or from a list passed to APIList.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class SIGWXArray extends APIList<SIGWX> {

    public SIGWXArray() {
        super();
    }

    public SIGWXArray(List<? extends SIGWX> list) {
        super(list);
    }
}
