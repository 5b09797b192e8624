/*
 * Loads a legend for a product code and config, keeping up to ten of them in a per-instance cache.
 * On a cache hit, the stored legend is posted to the main thread. On a miss, the request is
 * started on a single shared worker thread. The API response is cached and posted, and an error is
 * posted as no data. Both outcomes reach the callback on the main looper.
 */
package com.bradanor.velocityweather.UI.LegendsBar;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Legend;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LegendsBarModel implements LegendsBarContract.Model
{
    /**
     * Static and single-threaded, so all instances share one thread and start their fetches one at
     * a time, in submission order.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * LruCache with the default sizing counts entries, so at most ten legends are kept and the
     * least recently used one is evicted first.
     */
    private LruCache<String, Legend> cache = new LruCache<>(10);

    @Override
    public void getLegend(@NonNull String productCode, @NonNull String config, @NonNull LegendsBarContract.LegendLoaderCallback callback)
    {
        Preconditions.checkNotNull(productCode, "code cannot be null");
        Preconditions.checkNotNull(config, "config cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        // The key is the product code followed directly by the config, with nothing between them.
        String cacheKey = buildCacheKey(productCode, config);
        Legend cachedLegend = getCachedLegend(cacheKey);
        if(cachedLegend != null) {
            // Even a cache hit is posted rather than called directly, so the callback never runs
            // inside getLegend itself.
            postLegendLoaded(cachedLegend, callback);
            return;
        }

        // Only the start of the API request moves to the worker thread. The response arrives
        // wherever the API client delivers it.
        executor.execute(() -> {
            fetchLegend(productCode, config, cacheKey, callback);
        });
    }

    private void fetchLegend(@NonNull String productCode, @NonNull String config, String cacheKey, @NonNull LegendsBarContract.LegendLoaderCallback callback) {
        fetchLegendFromApi(productCode, config,  new APICallback<Legend>() {
            @Override
            public void onResponse(@NonNull Legend object) {
                onLegendReceived(object);
            }

            @Override
            public void onError(@NonNull Error error) {
                // The error itself is dropped; the caller only sees onDataNotAvailable.
                postNoData(callback);
            }

            public void onLegendReceived(@NonNull Legend legend) {
                // Cached before posting, so a later request for the same key is served from the
                // cache.
                cacheLegend(cacheKey, legend);
                postLegendLoaded(legend, callback);
            }
        });
    }

    /**
     * Adapts the API callback by forwarding the response or the error unchanged to the given
     * callback.
     */
    private void fetchLegendFromApi(@NonNull String productCode, @NonNull String config, APICallback<Legend> tAPICallback) {
        VelocityWeatherAPI.miscellaneous().requestLegend(productCode, config, new APICallback<Legend>() {
            @Override
            public void onResponse(@NonNull Legend object) {
                onLegendReceived(object);
            }

            @Override
            public void onError(@NonNull Error error) {
                tAPICallback.onError(error);
            }

            public void onLegendReceived(@NonNull Legend legend) {
                tAPICallback.onResponse(legend);
            }
        });
    }

    private void postLegendLoaded(Legend legend, LegendsBarContract.LegendLoaderCallback callback) {
        // A fresh handler on the main looper each time, so the result reaches the callback on the
        // UI thread whichever thread it came from.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> dispatchLegend(callback, legend));
    }

    private static void dispatchLegend(LegendsBarContract.LegendLoaderCallback callback, Legend legend) {
        callback.onLegendLoaded(legend);
    }

    private void postNoData(LegendsBarContract.LegendLoaderCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> dispatchNoData(callback));
    }

    private static void dispatchNoData(LegendsBarContract.LegendLoaderCallback callback) {
        callback.onDataNotAvailable();
    }

    private String buildCacheKey(@NonNull String productCode, @NonNull String config) {
        return productCode + config;
    }

    private void cacheLegend(@NonNull String cacheKey, @NonNull Legend legend) {
        Preconditions.checkNotNull(cacheKey, "key cannot be null");
        Preconditions.checkNotNull(legend, "legend cannot be null");
        cache.put(cacheKey, legend);
    }

    private Legend getCachedLegend(@NonNull String cacheKey) {
        return cache.get(cacheKey);
    }
}
