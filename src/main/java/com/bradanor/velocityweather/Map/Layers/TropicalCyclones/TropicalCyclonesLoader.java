package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCycloneArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

/**
 * Concrete implementation of the Loader that requests the tropical cyclone data
 * and delivers it to the given callback.
 */
public class TropicalCyclonesLoader implements TropicalCyclonesContract.Loader {

    /**
     * Built once in the constructor, so every load and cancel on this loader acts on the same
     * request for one year.
     */
    private TextProductRequest<TropicalCycloneArray> request;

    /**
     * Creates the loader and prepares the request for the given year.
     * @param year The year you want to load tropical data for.
     */
    public TropicalCyclonesLoader(int year) {
        this.request = VelocityWeatherAPI.tropical().getUSTropicalCyclones(year);
    }

    /**
     * Our implementation of the Load Task. When we get called with this method we will fire off
     * a request to the VelocityWeatherAPI and get back the data we need.
     * @param callback This is the callback to deliver our response to.
     */
    @Override
    public void getTropicalCyclones(@NonNull final TropicalCyclonesContract.LoadTropicalCyclonesCallback callback) {
        // The UI-thread callback lets the contract callback touch map views directly.
        request.executeAsync(new UIThreadAPICallback<TropicalCycloneArray>() {
            @Override
            public void onResponse(@NonNull TropicalCycloneArray tropicalCyclones) {
                this.deliverCyclones(tropicalCyclones);
            }

            public void deliverCyclones(@NonNull TropicalCycloneArray tropicalCyclones) {
                callback.onTropicalCyclonesLoaded(tropicalCyclones);
            }

            @Override
            public void onError(@NonNull Error error) {
                // Error details are dropped; callers only learn that no data is available.
                callback.onDataNotAvailable();
            }
        });
    }

    /**
     * Cancel method. This will cancel the loader if the loader is going about its business.
     */
    @Override
    public void cancel() {
        // The null check keeps cancel harmless when called on a loader whose request was never
        // made.
        if(request != null){
            request.cancel();
        }
    }
}
