/*
 * Requests ship observations asynchronously and passes the ShipArray, or a not-available signal,
 * to the callback. No request reference is kept, so a started request cannot be cancelled from
 * here.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.ShipArray;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

public class ShipsLoader implements ShipsLayerContract.Loader {

    @Override
    public void getShips(@NonNull final ShipsLayerContract.LoadShipsCallback callback) {
        VelocityWeatherAPI.observation().getShips().executeAsync(new UIThreadAPICallback() {
            @Override
            public void onResponse(@NonNull Object ships) {
                // The cast ShipArray is passed where the callback expects a List of Ship.
                notifyShipsLoaded((ShipArray)ships);
            }
            public void notifyShipsLoaded(@NonNull ShipArray ships) {
                callback.onShipsLoaded(ships);
            }
            @Override
            public void onError(@NonNull Error error) {
                // The error is reduced to a not-available signal, and ShipsLayer ignores it.
                callback.onDataNotAvailable();
            }
        });
    }

}
