package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import com.bradanor.velocityweather.Map.LayerOptions;

/** Options of a {@link LightningStrikesLayer}; its window is fixed at 15 minutes. */
public class LightningStrikesLayerOptions extends LayerOptions {
}
