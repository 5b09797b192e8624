/*
 * A list of storm tracks that adds a lookup by storm name on top of APIList's iteration.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIList;

import java.util.List;

public class TropicalHistoryArray extends APIList<TropicalHistory> {

    public TropicalHistoryArray() {
        super();
    }

    public TropicalHistoryArray(List<? extends TropicalHistory> list) {
        super(list);
    }

    /**
     * The first item with the given storm name, or null.
     */
    @Nullable
    public TropicalHistory getTropicalConeForecast(String name) {
        // Scans in list order, so when two tracks share a name the earlier one is returned.
        for (TropicalHistory item : this) {
            // The receiver is item.name, which is @NonNull. A null argument matches nothing and
            // ends in null.
            if (item.name.equals(name)) {
                return item;
            }
        }
        return null;
    }
}
