/*
 * Storm vector map layer that accepts only NWS options and takes its data from a new NWS storm
 * vector loader on each getLoader call.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors.NWS;

import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayer;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerContract;
import com.bradanor.velocityweather.Utilities.Preconditions;

public class NWSStormVectorsLayer extends StormVectorsLayer {
    @Override
    protected void onCreate(LayerOptions options) {
        // The options type is checked before the base layer setup runs.
        Preconditions.checkInstanceOf(options, NWSStormVectorsLayerOptions.class);
        super.onCreate(options);
    }

    @Override
    public StormVectorsLayerContract.Loader getLoader() {
        return new NWSStormVectorsLoader();
    }
}
