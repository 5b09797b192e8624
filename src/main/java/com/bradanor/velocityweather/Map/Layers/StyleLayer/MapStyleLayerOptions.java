package com.bradanor.velocityweather.Map.Layers.StyleLayer;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of a {@link MapStyleLayer}: the map style product whose tiles it draws.
 */
public class MapStyleLayerOptions extends LayerOptions<MapStyleLayerOptions> {
    public final String productCode;

    public MapStyleLayerOptions(String productCode) {
        this.productCode = productCode;
    }
}
