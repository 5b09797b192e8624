/*
 * Declares the interfaces the spaghetti-plot layer's pieces talk through. A loader hands plots, or
 * a no-data signal, to a callback. A presenter draws or clears a list of plots. An info-window
 * adapter builds views for a single plot point.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.view.View;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlot;
import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotPoint;

import java.util.List;

/**
 * The parts of the spaghetti-plot layer: its loader, presenter and info-window adapter.
 */
public interface SpaghettiPlotsContract {

    interface LoadSpaghettiPlotsCallback {
        void onSpaghettiPlotsLoaded(@NonNull List<SpaghettiPlot> spaghettiPlots);

        void onDataNotAvailable();
    }

    interface Loader {
        void getSpaghettiPlots(@NonNull LoadSpaghettiPlotsCallback callback);

        void cancel();
    }

    interface Presenter {
        void presentSpaghettiPlots(@NonNull List<SpaghettiPlot> spaghettiPlots);

        void removeSpaghettiPlots();
    }

    /**
     * Mirrors GoogleMap.InfoWindowAdapter, but is keyed by plot point instead of marker.
     */
    interface InfoWindowAdapter {
        View getInfoWindow(@NonNull SpaghettiPlotPoint spaghettiPlotPoint);

        View getInfoContents(@NonNull SpaghettiPlotPoint spaghettiPlotPoint);
    }
}
