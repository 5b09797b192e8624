package com.bradanor.velocityweather.Map.Layers.StormVectors.NWS;

import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerOptions;

/**
 * Options of the {@link NWSStormVectorsLayer}.
 */
public class NWSStormVectorsLayerOptions extends StormVectorsLayerOptions {
}
