/*
 * Looks up the cities covered by a storm vector's fan polygon through the geocode API and hands
 * them to a callback. At most one lookup is held in the request field at a time. requestCities
 * cancels any earlier lookup before it starts a new one. cancel can be called at any time to stop
 * the current lookup and clear the field.
 */
package com.bradanor.velocityweather.UI.StormVectors;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.List;

public class StormVectorInfoLoader
{

    /**
     * Receives the outcome of requestCities, and onSuccess gets back the same StormVector that was
     * passed in, so a caller can match the cities to the vector it asked about.
     */
    interface LoadCitiesCallback
    {

        void onSuccess(@NonNull StormVector stormVector, @NonNull List<Placemark> cities);

        void onFailure();
    }

    private TextProductRequest<PlacemarkArray> request;

    public void requestCities(@NonNull final StormVector stormVector, @NonNull final LoadCitiesCallback callback)
    {
        // A vector with no fan, or a fan with no polygon points, fails at once on the calling
        // thread and sends no request.
        if (stormVector.fan == null || CollectionUtils.isEmpty(stormVector.fan.polygonPoints))
        {
            callback.onFailure();
            return;
        }

        Preconditions.checkNotNull(callback, "LoadCitiesCallback cannot be null");

        // Cancels any earlier request first, so only one lookup runs and reports at a time.
        cancel();
        request = VelocityWeatherAPI.geocode().getCities(stormVector.fan.polygonPoints);

        request.executeAsync(new UIThreadAPICallback<PlacemarkArray>()
        {
            @Override
            public void onResponse(@NonNull PlacemarkArray places)
            {
                callback.onSuccess(stormVector, places);
                // Clears the field after a success, so a later cancel() finds nothing pending.
                request = null;
            }

            @Override
            public void onError(@NonNull Error error)
            {
                callback.onFailure();
            }
        });
    }

    public void cancel()
    {
        // Does nothing when no request is held, so it can be called repeatedly.
        if (request == null) return;

        request.cancel();
        request = null;
    }
}
