package com.bradanor.velocityweather.Map.Layers.Sensors.Advanced;

import com.bradanor.velocityweather.Map.Layers.Sensors.SensorsLayerOptions;

/** Options of an {@link AdvancedSensorsLayer}. */
public class AdvancedSensorsLayerOptions extends SensorsLayerOptions {
}
