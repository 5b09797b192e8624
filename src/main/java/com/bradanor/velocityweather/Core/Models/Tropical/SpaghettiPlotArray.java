/*
 * Typed list of spaghetti plots, built empty or from a list passed to APIList.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class SpaghettiPlotArray extends APIList<SpaghettiPlot> {

    public SpaghettiPlotArray() {
        super();
    }

    public SpaghettiPlotArray(List<? extends SpaghettiPlot> list) {
        super(list);
    }
}
