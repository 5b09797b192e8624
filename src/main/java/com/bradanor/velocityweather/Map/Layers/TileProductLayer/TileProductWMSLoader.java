package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Requests.WMSProductRequest;
import com.bradanor.velocityweather.Map.Animation.WMSDataSource;
import com.bradanor.velocityweather.Utilities.MapHelper;

/**
 * Fetches a tile product's animation frames: one image of an instance over the map rect.
 */
public class TileProductWMSLoader implements WMSDataSource {
    private final String productCode;
    private final String productConfig;

    public TileProductWMSLoader(String productCode, String productConfig) {
        this.productCode = productCode;
        this.productConfig = productConfig;
    }

    /**
     * @param key the forecast issued time of forecast products (the instance's time is then the
     *            frame's valid time), null otherwise
     */
    @Nullable
    @Override
    public byte[] requestWMSFrame(MapHelper.WMSMapRect mapRect, ProductInstance instance, String key) {
        return new WMSProductRequest(productCode, productConfig, instance.time, key,
                mapRect.sw, mapRect.ne, mapRect.imageWidth, mapRect.imageHeight).executeSync();
    }
}
