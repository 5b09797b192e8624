/*
 * Loads US spaghetti plots asynchronously and reports the result, or a failure, to a
 * LoadSpaghettiPlotsCallback. The request is built once with the given max age, so each
 * getSpaghettiPlots call runs that same request and cancel stops it.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Tropical.SpaghettiPlotArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class SpaghettiPlotsLoader implements SpaghettiPlotsContract.Loader {

    private TextProductRequest<SpaghettiPlotArray> request;
    public SpaghettiPlotsLoader(int maxAge) {
        request = VelocityWeatherAPI.tropical().getUSSpaghettiPlots(maxAge);
    }

    @Override
    public void getSpaghettiPlots(@NonNull final SpaghettiPlotsContract.LoadSpaghettiPlotsCallback callback) {
        request.executeAsync(new UIThreadAPICallback<SpaghettiPlotArray>() {
            @Override
            public void onResponse(@NonNull SpaghettiPlotArray spaghettiPlotArray) {
                // The SpaghettiPlotArray is handed over as the callback's list of plots.
                notifyLoaded(spaghettiPlotArray);
            }

            public void notifyLoaded(@NonNull SpaghettiPlotArray spaghettiPlotArray) {
                callback.onSpaghettiPlotsLoaded(spaghettiPlotArray);
            }

            @Override
            public void onError(@NonNull Error error) {
                // The error itself is dropped; any failure just tells the callback that no data is
                // available.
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
