package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * Options of the {@link HurricaneHunterLayer}: by default the flights of the last day (max age in
 * minutes, as the API takes it).
 */
public class HurricaneHunterLayerOptions extends LayerOptions<HurricaneHunterLayerOptions> {

    public HurricaneHunterLayerOptions() {
        maxAge(24 * 60);
    }
}
