/*
 * Declares the interfaces the tropical cyclone layer's pieces talk through. A loader reports
 * cyclones, or their absence, through a callback. A presenter draws or clears them. An info-window
 * adapter builds views for one track point of a cyclone.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;

import java.util.List;

/**
 * The parts of the tropical cyclone layer: its loader, presenter and info-window adapter.
 */
public interface TropicalCyclonesContract {

    interface LoadTropicalCyclonesCallback {
        void onTropicalCyclonesLoaded(@NonNull List<TropicalCyclone> tropicalCyclones);

        void onDataNotAvailable();
    }

    interface Loader {
        void getTropicalCyclones(@NonNull LoadTropicalCyclonesCallback callback);

        void cancel();
    }

    interface Presenter {
        void presentTropicalCyclones(@NonNull List<TropicalCyclone> tropicalCyclones);

        void removeTropicalCyclones();
    }

    /**
     * Both methods take the cyclone together with its point and may return null, as in
     * GoogleMap.InfoWindowAdapter, where null lets the map use its default window or contents.
     */
    interface InfoWindowAdapter {
        @Nullable
        View getInfoContents(@NonNull TropicalCyclone cyclone, @NonNull TropicalCyclonePoint point);

        @Nullable
        View getInfoWindow(@NonNull TropicalCyclone cyclone, @NonNull TropicalCyclonePoint point);
    }
}
