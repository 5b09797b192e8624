/*
 * Fetches lightning strikes for a map region and time window, keeping only the latest request.
 * Each call cancels the previous request before starting a new one, and the response or error goes
 * to the caller's callback.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.Date;

/**
 * @hide
 */
public class LightningStrikesLoader implements LightningStrikesContract.Loader {

    /**
     * The latest request; cancel acts on this one alone.
     */
    private TextProductRequest<LightningStrikeArray> request;

    @Override
    public void getLightningStrikes(@NonNull final VisibleRegion region, @NonNull final Date start, @NonNull final Date stop, @NonNull final LightningStrikesContract.LoadLightningStrikesCallback callback) {
        // Cancelling first means a quick series of calls leaves only the newest request running.
        cancel();
        // The query is bounded by the region's far-left and near-right corners.
        request = VelocityWeatherAPI.observation().getLightningStrikes(region.farLeft, region.nearRight, start, stop);
        request.executeAsync(new UIThreadAPICallback() {
            @Override
            public void onResponse(@NonNull Object o) {
                handleStrikes((LightningStrikeArray) o);
            }

            public void handleStrikes(@NonNull LightningStrikeArray strikes) {
                callback.onLightningStrikesLoaded(strikes);
            }

            @Override
            public void onError(@NonNull Error error) {
                // An empty window comes back as an error: no strikes in view.
                callback.onDataNotAvailable();
            }
        });
    }

    @Override
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }
}
