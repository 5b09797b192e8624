package com.bradanor.velocityweather.Map.Layers.Earthquakes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.EarthquakeArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class EarthquakesLoader implements EarthquakesLayerContract.Loader
{
    private TextProductRequest<EarthquakeArray> request;

    @Override
    public void getEarthquakes(final int maxAgeHours, @NonNull final EarthquakesLayerContract.LoadEarthquakesCallback callback)
    {
        // The request is kept in a field so cancel can stop it; a second call replaces the field
        // and only the newest request can then be cancelled. The API's max age is in minutes.
        request = VelocityWeatherAPI.observation()
                .getEarthquakes(maxAgeHours * 60);
        // UIThreadAPICallback lets the layer callbacks touch map markers directly.
        request.executeAsync(new UIThreadAPICallback<EarthquakeArray>()
        {
            @Override
            public void onResponse(@NonNull EarthquakeArray productArray)
            {
                deliverEarthquakes(productArray);
            }

            public void deliverEarthquakes(@NonNull EarthquakeArray productArray)
            {
                callback.onEarthquakesLoaded(productArray);
            }

            @Override
            public void onError(@NonNull Error error)
            {
                callback.onDataNotAvailable();
            }
        });
    }

    @Override
    public void cancel()
    {
        if (request != null)
        {
            request.cancel();
        }
    }
}
