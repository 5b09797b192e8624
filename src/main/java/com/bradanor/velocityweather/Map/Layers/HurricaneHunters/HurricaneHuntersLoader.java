package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

/**
 * Contains the logic for loading the list of HurricaneHunter from data source
 */
public class HurricaneHuntersLoader implements HurricaneHuntersContract.Loader
{
    /**
     * Built once in the constructor and reused by getHurricaneHunters and cancel.
     */
    private TextProductRequest<HurricaneHunterArray> request;

    /**
     * Constructor
     *
     * @param maxAge The maximum age of data to request.
     */
    public HurricaneHuntersLoader(int maxAge)
    {
        request = VelocityWeatherAPI.tropical().getUSHurricaneHunters(maxAge);
    }

    /**
     * Starts loading the Hurricane Hunters and reports the result, or that there is none, to the callback.
     * Not meant to be called by your code.
     *
     * @param callback The callback to handle a successful request.
     */
    @Override
    public void getHurricaneHunters(@NonNull final HurricaneHuntersContract.LoadHurricaneHuntersCallback callback)
    {
        // UIThreadAPICallback is used so the layer is updated on the UI thread.
        request.executeAsync(new UIThreadAPICallback<HurricaneHunterArray>()
        {
            /**
             * A callback method to notify you when the HurricaneHunter is loaded.
             * @param result the HurricaneHunter.
             */
            @Override
            public void onResponse(@NonNull HurricaneHunterArray result)
            {
                // Delivers the array as the list of Hurricane Hunters.
                callback.onHurricaneHuntersLoaded(result);
            }

            /**
             * A callback method used to notify you when a request has failed.
             * @param error The Error which caused the request to fail.
             */
            @Override
            public void onError(@NonNull Error error)
            {
                callback.onDataNotAvailable();
            }
        });
    }

    /**
     * Cancels the Hurricane Hunters request.
     */
    @Override
    public void cancel()
    {
        // Also safe to call before or after the request finishes.
        if (request != null) request.cancel();
    }
}
