package com.bradanor.velocityweather.UI.LegendsBar;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;

/** One product's legend on the legends bar. */
public class LegendItem {
    private final String title, productCode, productConfig;
    private final Legend legend;

    public LegendItem(String title, String productCode, String productConfig, Legend legend) {
        this.title = title;
        this.productCode = productCode;
        this.productConfig = productConfig;
        this.legend = legend;
    }

    public String getTitle() { return title; }
    public String getProductCode() { return productCode; }
    public String getProductConfig() { return productConfig; }
    public Legend getLegend() { return legend; }
}
