/*
 * Typed list of cone forecasts with a linear lookup by storm name.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class TropicalConeForecastArray extends APIList<TropicalConeForecast> {

    public TropicalConeForecastArray() {
        super();
    }

    public TropicalConeForecastArray(List<? extends TropicalConeForecast> list) {
        super(list);
    }

    /**
     * The first item with the given storm name, or null.
     */
    @Nullable
    public TropicalConeForecast getTropicalConeForecast(String name) {
        for (TropicalConeForecast item : this) {
            // Exact, case-sensitive match. Passing null matches nothing because
            // String.equals(null) is false, so the loop ends and null is returned.
            if (item.name.equals(name)) {
                return item;
            }
        }
        return null;
    }
}
