package com.bradanor.velocityweather.Map.Layers.StormVectors.Baron;

import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerOptions;

/**
 * Options of the {@link BaronStormVectorsLayer}.
 */
public class BaronStormVectorsLayerOptions extends StormVectorsLayerOptions {
}
