/*
 * Runs a point query against every given layer at one coordinate on a background thread and merges
 * all answers into one list. Each call cancels the task still held from the previous call, so only
 * the newest request can reach its callback. Inside the task, a latch counts one report per layer.
 * The worker thread blocks until every layer has answered, with either results or no data, and
 * onPostExecute then picks the callback method.
 */
package com.bradanor.velocityweather.Map.PointQuery;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Entry point for point query operations
 */

public class WeatherMapPointQuery {
    /**
     * Holds the latest task so that the next request can cancel it.
     */
    private PointQueryTask pointQueryTask;

    public void getPointQueries(@NonNull LatLng coordinate, @NonNull List<Layer> layers, @NonNull WeatherMapPointQueryCallback callback){
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(layers, "layers cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        // Cancelling with interrupt lets a waiting worker leave its latch wait early.
        if(pointQueryTask != null) {
            pointQueryTask.cancel(true);
            pointQueryTask = null;
        }

        pointQueryTask = new PointQueryTask(coordinate, layers, callback);
        pointQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class PointQueryTask extends AsyncTask<Void, Void, List<PointQuery>> {
        private final List<Layer> layers;
        private final LatLng coordinate;
        private final WeatherMapPointQueryCallback callback;

        public PointQueryTask(LatLng coordinate, List<Layer> layers, WeatherMapPointQueryCallback callback) {
            this.layers = layers;
            this.coordinate = coordinate;
            this.callback = callback;
        }

        @Override
        protected List<PointQuery> doInBackground(Void... params) {
            final List<PointQuery> results = new ArrayList<>();
            // The latch needs exactly one countDown per layer. With an empty layer list the count
            // is zero, await returns at once and the result is empty.
            final CountDownLatch latch = new CountDownLatch(layers.size());

            for (Layer layer : layers) {
                layer.getPointQuery(coordinate, new PointQueryContract.Callback() {
                    @Override
                    public void onPointQueriesLoaded(@NonNull List<PointQuery> pointQueries) {
                        // A layer whose callback fires more than once would count down more than
                        // once and could release the wait before other layers have answered.
                        results.addAll(pointQueries);
                        latch.countDown();
                    }

                    @Override
                    public void onDataNotAvailable() {
                        latch.countDown();
                    }
                });
            }

            try {
                // Blocks this pool thread until every layer has called back, whichever thread each
                // callback arrives on.
                latch.await();
            } catch (InterruptedException e) {
                // An interrupt, as from cancel(true), ends the wait early, and whatever was
                // gathered so far is returned.
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(List<PointQuery> result) {
            super.onPostExecute(result);
            // A task superseded by a newer request delivers nothing.
            if(isCancelled()){
                return;
            }

            // Layers that all report no data, or all return empty lists, end in onDataNotAvailable
            // rather than an empty list.
            if (!result.isEmpty()) {
                callback.onPointQueriesLoaded(result);
            } else {
                callback.onDataNotAvailable();
            }
        }
    }

    public interface WeatherMapPointQueryCallback {
        void onPointQueriesLoaded(List<PointQuery> pointQueries);
        void onDataNotAvailable();
    }
}
