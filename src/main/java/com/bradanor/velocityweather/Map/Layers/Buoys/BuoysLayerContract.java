package com.bradanor.velocityweather.Map.Layers.Buoys;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.Buoy;

import java.util.List;

/** What the buoys layer and its loader say to each other. */
public interface BuoysLayerContract {

    interface LoadBuoysCallback {
        void onBuoysLoaded(@NonNull List<Buoy> buoys);
        void onDataNotAvailable();
    }

    interface Loader {
        void getBuoys(@NonNull LoadBuoysCallback callback);
    }
}
