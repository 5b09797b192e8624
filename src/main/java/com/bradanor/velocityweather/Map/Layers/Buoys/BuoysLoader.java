/*
 * Fetches the buoy list from the observation API asynchronously and hands it to the given
 * callback, turning any API error into onDataNotAvailable.
 */
package com.bradanor.velocityweather.Map.Layers.Buoys;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.BuoyArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class BuoysLoader implements BuoysLayerContract.Loader {

    @Override
    public void getBuoys(@NonNull final BuoysLayerContract.LoadBuoysCallback callback) {
        VelocityWeatherAPI.observation().getBuoys().executeAsync(new UIThreadAPICallback() {
            @Override
            public void onResponse(@NonNull Object data) {
                // The response is cast to BuoyArray, which is then passed where a List of Buoy is
                // expected.
                BuoyArray buoys = (BuoyArray) data;
                deliverBuoys(buoys);
            }

            public void deliverBuoys(@NonNull BuoyArray buoys) {
                callback.onBuoysLoaded(buoys);
            }

            @Override
            public void onError(@NonNull Error exception) {
                callback.onDataNotAvailable();
            }
        });
    }
}
