/*
 * Holds what a legends-bar page needs, unchanged after construction: an optional title, the
 * product code and config, and the legend whose palettes are drawn.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;

/**
 * A legend on the legends bar: its title, its product and the loaded palettes.
 */
public class LegendItem {
    /**
     * Null when no title was given; the legend page then shows the product code instead.
     */
    @Nullable
    private final String title;
    private final String productCode;
    private final String productConfig;
    private final Legend legend;

    public LegendItem(@Nullable String title, String productCode, String productConfig, Legend legend) {
        this.title = title;
        this.productCode = productCode;
        this.productConfig = productConfig;
        this.legend = legend;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductConfig() {
        return productConfig;
    }

    public Legend getLegend() {
        return legend;
    }
}
