package com.bradanor.velocityweather.Map.Layers.ShearMarkers;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ShearMarkerArray;

/** What the shear markers layer and its loader say to each other. */
public interface ShearLayerContract {

    interface LoadShearMarkersCallback {
        void onShearsLoaded(@NonNull ShearMarkerArray shears);
        void onDataNotAvailable();
    }

    interface Loader {
        void getShearMarkers(@NonNull LoadShearMarkersCallback callback);
    }
}
