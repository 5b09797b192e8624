/*
 * Loads everything a pin shows for one coordinate: the METAR condition, NWS alerts and a
 * reverse-geocoded placemark. Each load runs on a new worker thread, which starts the three calls,
 * waits on a latch until all have answered and then posts the result to the main thread. Only the
 * newest load delivers: a new load replaces the thread field and cancel clears it, and the posted
 * task checks that field before calling back.
 */
package com.bradanor.velocityweather.Map.Layers.MetarPin;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Geocoder;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.CountDownLatch;

/**
 * @hide
 */
public class MetarPinLoader implements MetarPinContract.Loader {

    /**
     * The newest worker thread, or null after cancel; each posted result compares itself against
     * it.
     */
    private volatile Thread thread;

    @Override
    public void getMetarPinData(@NonNull final LatLng coordinate, @NonNull final MetarPinContract.LoadMetarPinDataCallback callback) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(callback, "LoadMetarPinDataCallback cannot be null");
        // A new load does not interrupt the previous worker; that one still finishes, but its
        // result is dropped because the thread field no longer points to it.
        thread = new Thread(() -> loadMetarPinData(coordinate, callback));
        thread.start();
    }

    private void loadMetarPinData(@NonNull final LatLng coordinate, @NonNull final MetarPinContract.LoadMetarPinDataCallback callback) {
        // One count each for the condition, the alerts and the placemark
        final CountDownLatch latch = new CountDownLatch(3);
        final MetarPinLoadState state = new MetarPinLoadState(this);

        VelocityWeatherAPI.observation().getMETAR(coordinate).executeAsync(new APICallback() {
            @Override
            public void onResponse(@NonNull Object o) {
                handleCondition((Condition)o);
            }

            public void handleCondition(@NonNull Condition condition) {
                state.condition = condition;
                // Success and error each count down once, so a failed request does not keep the
                // latch shut.
                latch.countDown();
            }
            @Override
            public void onError(@NonNull Error error) {
                latch.countDown();
            }
        });

        VelocityWeatherAPI.nwsAlerts().getAlerts(coordinate).executeAsync(new APICallback() {
            @Override
            public void onResponse(@NonNull Object o) {
                handleAlerts((AlertArray)o);
            }

            public void handleAlerts(@NonNull AlertArray alerts) {
                state.alerts = alerts;
                latch.countDown();
            }

            @Override
            public void onError(@NonNull Error error) {
                latch.countDown();
            }
        });

        Geocoder.reverseGeocodeCoordinate(coordinate, new Geocoder.OnGeocodeCompletionCallback() {
            @Override
            public void onComplete(PlacemarkArray placemarkArray) {
                // Takes the first placemark of the result.
                state.placemark = placemarkArray.get(0);
                latch.countDown();
            }

            @Override
            public void onDataNotAvailable() {
                // Without a geocode result the placemark is built from the coordinate alone, so
                // the placemark is set on both paths.
                state.placemark = Placemark.builder(coordinate).build();
                latch.countDown();
            }
        });

        try {
            // Blocks only this worker, not the caller, until all three counts are in.
            latch.await();
        } catch (InterruptedException e) {
            // Cancelled: nothing is delivered.
            return;
        }
        // Captured on the worker, so the main-thread check compares against this load's thread
        // rather than the thread that runs the posted task.
        final Thread worker = Thread.currentThread();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The result is delivered on the main thread because the callback updates map markers and
        // views, and only while this is still the latest load that was not cancelled.
        mainHandler.post(() -> {
            if (thread == worker)
                deliverResult(state, callback);
        });
    }

    private static void deliverResult(MetarPinLoadState state, @NonNull MetarPinContract.LoadMetarPinDataCallback callback) {
        // The condition is required: a failed METAR request ends in onDataNotAvailable, while
        // failed alerts still deliver data with null alerts.
        if (state.placemark == null || state.condition == null) {
            callback.onDataNotAvailable();
            return;
        }
        MetarPinData data = new MetarPinData(state.placemark, state.condition);
        data.setAlerts(state.alerts);
        callback.onMetarPinDataLoaded(data);
    }

    @Override
    public void cancel() {
        if (thread != null) {
            thread.interrupt();
            // Clearing the field also stops a result that is posted but not yet run, because its
            // check then fails.
            thread = null;
        }
    }
}
