/*
 * Merges the product instances of two loaders into one list for animation. requestProductInstances
 * starts a background thread that asks both loaders, blocks on a latch until each has answered,
 * then posts the merged result to the main thread. Only the second loader's forecast time is kept.
 * If neither loader yields instances, the callback gets onDataNotAvailable. cancel cancels both
 * loaders and interrupts the waiting thread.
 */
package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import android.os.Handler;
import android.os.Looper;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Map.Animation.WMSProductInstancesDataSource;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductInstancesLoader;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class NationalFutureProductInstancesLoader implements WMSProductInstancesDataSource {

    private TileProductInstancesLoader firstLoader;
    private TileProductInstancesLoader secondLoader;
    private Thread thread;

    public NationalFutureProductInstancesLoader(TileProductInstancesLoader firstLoader, TileProductInstancesLoader secondLoader) {
        this.firstLoader = firstLoader;
        this.secondLoader = secondLoader;
    }

    @Override
    public void requestProductInstances(final InstancesCallback callback) {
        // Each request replaces the thread field, so cancel interrupts only the most recent one.
        thread = new Thread(() -> loadInstances(callback));
        thread.start();
    }

    private void loadInstances(final InstancesCallback callback) {
        // The count of two matches the two loaders, and each callback counts down on success or
        // failure, so await returns once both have answered either way.
        final CountDownLatch latch = new CountDownLatch(2);
        final PendingInstances pending = new PendingInstances(this);

        firstLoader.requestProductInstances(new InstancesCallback() {
            @Override
            public void onInstancesLoaded(List<ProductInstance> instances, String forecast) {
                // Instances are appended in the order the callbacks arrive and are not sorted
                // here.
                pending.instances.addAll(instances);
                latch.countDown();
            }

            @Override
            public void onDataNotAvailable() {
                latch.countDown();
            }
        });

        secondLoader.requestProductInstances(new InstancesCallback(){
            @Override
            public void onInstancesLoaded(List<ProductInstance> instances, String forecast) {
                pending.instances.addAll(instances);
                // Only this loader sets the forecast time, so if it fails while the first
                // succeeds, the first loader's instances are delivered with a null forecast.
                pending.forecastIssuedTime = forecast;
                latch.countDown();
            }

            @Override
            public void onDataNotAvailable() {
                latch.countDown();
            }
        });

        try {
            // If interrupted, nothing is delivered.
            latch.await();
        } catch (InterruptedException e) {
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return;
        }

        // The result is posted to the main looper, so the caller's callback runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> { deliverInstances(pending, callback); });
    }

    private static void deliverInstances(PendingInstances pending, InstancesCallback callback) {
        // E.g. first loader returns 3 instances and second fails: all 3 are delivered with a null
        // forecast; if both fail, onDataNotAvailable is called.
        if (!pending.instances.isEmpty()) {
            callback.onInstancesLoaded(pending.instances, pending.forecastIssuedTime);
        } else {
            callback.onDataNotAvailable();
        }
    }

    /**
     * The newest instance comes from the first loader alone, which is also the code the still
     * tiles are drawn from.
     */
    public void requestNewestProductInstance(TileProductInstancesLoader.ProductInstanceCallback callback) {
        firstLoader.requestNewestProductInstance(callback);
    }

    @Override
    public void cancel() {
        firstLoader.cancel();
        secondLoader.cancel();
        if (thread != null) {
            thread.interrupt();
        }
    }
}
