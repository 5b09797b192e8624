/*
 * Looks up cities inside a storm vector's fan polygon through the geocode API and reports the
 * result to a callback on the UI thread. The in-flight request is kept in a field so that cancel
 * can stop it. Subclasses add the storm vector loading itself.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Preconditions;

public abstract class StormVectorsLoader implements StormVectorsLayerContract.Loader {

    private TextProductRequest<PlacemarkArray> cityRequest;

    @Override
    public void requestCities(@NonNull StormVector vector,
                              @NonNull StormVectorsLayerContract.LoadCitiesCallback callback) {
        // A vector without a fan, or with an empty polygon, is reported as unavailable at once,
        // without any request.
        if (vector.fan == null || CollectionUtils.isEmpty(vector.fan.polygonPoints)) {
            callback.onDataNotAvailable();
        } else {
            Preconditions.checkNotNull(callback, "LoadCitiesCallback cannot be null");

            // Keeps the request so that cancel can stop it before its callback fires.
            this.cityRequest = VelocityWeatherAPI.geocode().getCities(vector.fan.polygonPoints);
            cityRequest.executeAsync(new UIThreadAPICallback<PlacemarkArray>() {
                @Override
                public void onResponse(@NonNull PlacemarkArray object) {
                    handleCities(object);
                }

                public void handleCities(@NonNull PlacemarkArray cities) {
                    callback.onCitiesLoaded(vector, cities);
                    // Clearing the field after delivery turns a later cancel into a no-op.
                    cityRequest = null;
                }

                @Override
                public void onError(@NonNull Error error) {
                    callback.onDataNotAvailable();
                }
            });
        }
    }

    @Override
    public void cancel() {
        // Does nothing when there is no request to cancel.
        if (cityRequest == null) return;

        cityRequest.cancel();
        cityRequest = null;
    }
}
