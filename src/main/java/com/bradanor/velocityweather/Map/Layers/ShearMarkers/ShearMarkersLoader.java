/*
 * Fetches shear markers through an async API request and reports either the ShearMarkerArray or a
 * not-available signal to the callback. Only the latest request is kept, so cancel can stop it,
 * and each new call cancels the previous one first.
 */
package com.bradanor.velocityweather.Map.Layers.ShearMarkers;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ShearMarkerArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class ShearMarkersLoader implements ShearLayerContract.Loader {

    /**
     * Holds the latest request so cancel can stop it. A new call cancels the previous request
     * before replacing the reference.
     */
    private TextProductRequest<ShearMarkerArray> request;

    @Override
    public void getShearMarkers(@NonNull final ShearLayerContract.LoadShearMarkersCallback callback) {
        // Cancelling first keeps only one outstanding request.
        cancel();
        request = VelocityWeatherAPI.shearMarkers().getShearMarkers();
        request.executeAsync(new UIThreadAPICallback() {
            @Override
            public void onResponse(@NonNull Object shears) {
                // The untyped response is cast to the array type this request returns.
                notifyShearsLoaded((ShearMarkerArray)shears);
            }
            public void notifyShearsLoaded(@NonNull ShearMarkerArray shears) {
                callback.onShearsLoaded(shears);
            }
            @Override
            public void onError(@NonNull Error error) {
                // The error detail is dropped, and the callback is only told that no data is
                // available.
                callback.onDataNotAvailable();
            }
        });
    }

    public void cancel() {
        // The reference is null before the first call.
        if(request != null) {
            request.cancel();
        }
    }

}
