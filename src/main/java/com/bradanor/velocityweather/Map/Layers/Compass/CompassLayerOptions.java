package com.bradanor.velocityweather.Map.Layers.Compass;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Map.LayerOptions;
import com.google.android.gms.maps.model.LatLng;

/**
 * Options of a {@link CompassLayer}: an optional custom location shown in place of the user's.
 */
public class CompassLayerOptions extends LayerOptions<CompassLayerOptions> {
    @Nullable
    public final LatLng location;

    public CompassLayerOptions() {
        this(null);
    }

    public CompassLayerOptions(@Nullable LatLng location) {
        this.location = location;
    }
}
