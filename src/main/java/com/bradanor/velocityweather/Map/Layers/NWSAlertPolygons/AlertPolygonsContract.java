/*
 * A loader fetches alert polygons and answers through its callback, either with a non-null polygon
 * array or with a no-data signal; the loader can also be cancelled.
 */
package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;

/**
 * The alert polygons layer's loader and its callback.
 */
public interface AlertPolygonsContract {
    interface Loader {
        void getAlertPolygons(@NonNull LoadAlertPolygonsCallback callback);

        void cancel();
    }

    interface LoadAlertPolygonsCallback {
        void onAlertPolygonsLoaded(@NonNull AlertPolygonArray alertPolygons);

        void onDataNotAvailable();
    }
}
