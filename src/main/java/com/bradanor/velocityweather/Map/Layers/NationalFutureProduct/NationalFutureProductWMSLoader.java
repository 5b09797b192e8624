package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Requests.WMSProductRequest;
import com.bradanor.velocityweather.Map.Animation.WMSDataSource;
import com.bradanor.velocityweather.Utilities.MapHelper;

/**
 * Fetches the national future frames: an instance up to the forecast's issue time is an observed
 * frame of the first product, a later one a forecast frame of the second, valid at its time.
 */
public class NationalFutureProductWMSLoader implements WMSDataSource {
    private final String observedCode;
    private final String forecastCode;
    private final String productConfig;

    public NationalFutureProductWMSLoader(String observedCode, String forecastCode, String productConfig) {
        this.observedCode = observedCode;
        this.forecastCode = forecastCode;
        this.productConfig = productConfig;
    }

    /**
     * @param key the forecast issued time of the second product, null when it has none
     */
    @Nullable
    @Override
    public byte[] requestWMSFrame(MapHelper.WMSMapRect mapRect, ProductInstance instance, String key) {
        // Both times are ISO-8601 in UTC, so they compare as strings.
        boolean forecast = key != null && instance.time.compareTo(key) > 0;
        return new WMSProductRequest(forecast ? forecastCode : observedCode, productConfig, instance.time,
                forecast ? key : null, mapRect.sw, mapRect.ne, mapRect.imageWidth, mapRect.imageHeight).executeSync();
    }
}
