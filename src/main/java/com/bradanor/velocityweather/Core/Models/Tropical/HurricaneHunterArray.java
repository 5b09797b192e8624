/*
 * Typed list of reconnaissance flights, built empty or from a list passed to APIList.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class HurricaneHunterArray extends APIList<HurricaneHunter> {

    public HurricaneHunterArray() {
        super();
    }

    public HurricaneHunterArray(List<? extends HurricaneHunter> list) {
        super(list);
    }
}
