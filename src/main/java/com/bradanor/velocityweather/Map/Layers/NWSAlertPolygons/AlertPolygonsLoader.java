/*
 * Fetches the alert polygon array asynchronously and hands the result to the callback: a response
 * goes to onAlertPolygonsLoaded, and any error goes to onDataNotAvailable. The request is kept so
 * cancel can stop it, and a cancel before any request does nothing.
 */
package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class AlertPolygonsLoader implements AlertPolygonsContract.Loader {

    public TextProductRequest<AlertPolygonArray> mLoadingTask;

    @Override
    public void getAlertPolygons(@NonNull final AlertPolygonsContract.LoadAlertPolygonsCallback callback) {

        // Each call replaces the stored request, so cancel reaches only the latest one.
        mLoadingTask = VelocityWeatherAPI.nwsAlerts().getPolyAlerts();
        mLoadingTask.executeAsync(new UIThreadAPICallback<AlertPolygonArray>() {

            @Override
            public void onResponse(@NonNull AlertPolygonArray response) {
                notifyLoaded(response);
            }

            public void notifyLoaded(@NonNull AlertPolygonArray response) {
                callback.onAlertPolygonsLoaded(response);
            }

            @Override
            public void onError(@NonNull Error error) {
                callback.onDataNotAvailable();
            }
        });

    }

    @Override
    public void cancel() {
        if (mLoadingTask !=null)
            mLoadingTask.cancel();
    }

}
