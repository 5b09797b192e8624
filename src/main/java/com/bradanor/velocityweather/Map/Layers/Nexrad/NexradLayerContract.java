package com.bradanor.velocityweather.Map.Layers.Nexrad;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.RadarArray;

/**
 * The NEXRAD layer's loader, its callback and the states a radar site is drawn in.
 */
public interface NexradLayerContract {
    enum NexradState { DEFAULT, SELECTED, UNAVAILABLE }

    interface Loader {
        @NonNull
        RadarArray getNexradRadars();

        void getNexradStationState(String station, String product, String variant, NexradStateCallback callback);

        void cancel();
    }

    interface NexradStateCallback {
        void onNexradStateLoaded(NexradState state);
    }
}
