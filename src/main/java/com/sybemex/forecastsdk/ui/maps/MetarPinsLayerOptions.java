package com.sybemex.forecastsdk.ui.maps;

import com.bradanor.velocityweather.Map.LayerOptions;

/** Options of the place pins layer: the base ones, above the product layers. */
public class MetarPinsLayerOptions extends LayerOptions<MetarPinsLayerOptions> {
    public MetarPinsLayerOptions() {
        zIndex(10);
    }
}
