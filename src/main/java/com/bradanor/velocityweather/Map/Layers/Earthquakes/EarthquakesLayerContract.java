package com.bradanor.velocityweather.Map.Layers.Earthquakes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.Earthquake;

import java.util.List;

/** What the earthquakes layer and its loader say to each other. */
public interface EarthquakesLayerContract {

    interface LoadEarthquakesCallback {
        void onEarthquakesLoaded(@NonNull List<Earthquake> earthquakes);
        void onDataNotAvailable();
    }

    interface Loader {
        void getEarthquakes(int maxAgeHours, @NonNull LoadEarthquakesCallback callback);
        void cancel();
    }
}
