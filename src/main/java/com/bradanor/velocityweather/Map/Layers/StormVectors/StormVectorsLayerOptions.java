package com.bradanor.velocityweather.Map.Layers.StormVectors;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Map.LayerOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Options of the storm vectors layers: the vector types shown (all by default; an empty list shows
 * none) and the NEXRAD site whose vectors are loaded (all sites when null).
 */
public class StormVectorsLayerOptions extends LayerOptions<StormVectorsLayerOptions> {

    public List<String> displayTypes = new ArrayList<>(Arrays.asList(StormVector.NWSHAIL, StormVector.TVS,
            StormVector.SEVEREHAIL, StormVector.HAIL, StormVector.EXTREMEHAIL, StormVector.TORNADOHIGH,
            StormVector.TORNADOLOW, StormVector.HIGHWINDS, StormVector.STORM, StormVector.MESO));

    @Nullable
    public String nexradSite;
}
