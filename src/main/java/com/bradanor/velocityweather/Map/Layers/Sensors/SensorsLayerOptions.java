package com.bradanor.velocityweather.Map.Layers.Sensors;

import com.bradanor.velocityweather.Map.LayerOptions;

/** Options of a {@link SensorsLayer}; the basic and advanced layers take their own subclass. */
public class SensorsLayerOptions extends LayerOptions {
}
