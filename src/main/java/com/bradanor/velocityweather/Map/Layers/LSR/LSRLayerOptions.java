package com.bradanor.velocityweather.Map.Layers.LSR;

import com.bradanor.velocityweather.Map.LayerOptions;

/** Options of an {@link LSRLayer}: the reports of the last 24 hours unless maxAge says otherwise. */
public class LSRLayerOptions extends LayerOptions {

    public LSRLayerOptions() {
        maxAge(24);
    }
}
