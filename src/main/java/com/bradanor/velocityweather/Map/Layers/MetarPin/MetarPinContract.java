package com.bradanor.velocityweather.Map.Layers.MetarPin;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

/** What the METAR pin layer and its loader say to each other. */
public interface MetarPinContract {

    interface LoadMetarPinDataCallback {
        void onMetarPinDataLoaded(@NonNull MetarPinData data);
        void onDataNotAvailable();
    }

    interface Loader {
        void getMetarPinData(@NonNull LatLng coordinate, @NonNull LoadMetarPinDataCallback callback);
        void cancel();
    }
}
