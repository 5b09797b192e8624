package com.bradanor.velocityweather.Map.Layers.ShearMarkers;

import com.bradanor.velocityweather.Map.LayerOptions;

/** Options of a {@link ShearMarkersLayer}. */
public class ShearMarkersLayerOptions extends LayerOptions {
}
