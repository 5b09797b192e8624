/*
 * Requests storm vectors from the NWS endpoint of VelocityWeatherAPI, either for a named site or
 * with no site id. The two-argument getStormVectors picks the path, and nothing is stored between
 * calls. Both paths send the request with executeAsync and pass the reply to the caller's
 * callback. A StormVectorArray goes to onStormVectorsLoaded, and any error becomes
 * onDataNotAvailable with the Error itself dropped.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors.NWS;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.StormVectors.StormVectorArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLayerContract;
import com.bradanor.velocityweather.Map.Layers.StormVectors.StormVectorsLoader;

/**
 * Fetches NWS storm vectors for one NEXRAD site's product instance, or for the default set when no site is
 * given.
 */
public class NWSStormVectorsLoader extends StormVectorsLoader implements StormVectorsLayerContract.Loader {

    @Override
    public void getStormVectors(@Nullable String nexradSite, @NonNull final StormVectorsLayerContract.LoadStormVectorsCallback callback) {
        // A null site falls back to the request without an id.
        if (nexradSite != null) {
            loadStormVectors(nexradSite, callback);
        } else {
            getStormVectors(callback);
        }
    }

    @Override
    public void getStormVectors(@NonNull final StormVectorsLayerContract.LoadStormVectorsCallback callback) {
        // Handles the reply the same way as loadStormVectors. Only the request differs, because it
        // carries no site id.
        VelocityWeatherAPI.stormVectors().getNWSStormVectors().executeAsync(new UIThreadAPICallback<StormVectorArray>() {
            @Override
            public void onResponse(@NonNull StormVectorArray stormVectorArray) {
                deliverStormVectors(stormVectorArray);
            }

            public void deliverStormVectors(@NonNull StormVectorArray stormVectorArray) {
                callback.onStormVectorsLoaded(stormVectorArray);
            }

            @Override
            public void onError(@NonNull Error error) {
                // The caller learns only that no data is available; the error details are not
                // passed on.
                callback.onDataNotAvailable();
            }
        });
    }

    private void loadStormVectors(@NonNull String nexradSite, @NonNull final StormVectorsLayerContract.LoadStormVectorsCallback callback) {
        // Reached only from the two-argument getStormVectors, and only with a non-null site, which
        // is passed to the request as given.
        VelocityWeatherAPI.stormVectors().getNWSStormVectors(nexradSite).executeAsync(new UIThreadAPICallback<StormVectorArray>() {
            @Override
            public void onResponse(@NonNull StormVectorArray stormVectorArray) {
                deliverStormVectors(stormVectorArray);
            }

            public void deliverStormVectors(@NonNull StormVectorArray stormVectorArray) {
                callback.onStormVectorsLoaded(stormVectorArray);
            }

            @Override
            public void onError(@NonNull Error error) {
                callback.onDataNotAvailable();
            }
        });
    }
}
