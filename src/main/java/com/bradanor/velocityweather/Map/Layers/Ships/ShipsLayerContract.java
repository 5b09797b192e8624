package com.bradanor.velocityweather.Map.Layers.Ships;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.Ship;

import java.util.List;

/** What the ships layer and its loader say to each other. */
public interface ShipsLayerContract {

    interface LoadShipsCallback {
        void onShipsLoaded(@NonNull List<Ship> ships);
        void onDataNotAvailable();
    }

    interface Loader {
        void getShips(@NonNull LoadShipsCallback callback);
    }
}
