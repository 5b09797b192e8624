/*
 * Plays a weather animation built from WMS map images. It first asks the instances data source for
 * the available product instances and their key. It then fetches one image per requested date on a
 * pool of worker threads into an in-memory cache keyed by instance and map rectangle. Cached
 * images are decoded into bitmaps and handed to the delegate. Dates are matched to instances with
 * ProductInstanceHelper.getNearest and the timestep, so loadInstances must complete before
 * prepareFrames, isFrameExist or updateFrame are used, and cancelAnimation stops the workers and
 * flushes the cache.
 */
package com.bradanor.velocityweather.Map.Animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.bradanor.velocityweather.Utilities.ProductInstanceHelper;
import com.bradanor.velocityweather.Utilities.WMS.InMemoryWMSCache;
import com.bradanor.velocityweather.Utilities.WMS.WMSCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public class WMSAnimation extends Animation {

    /**
     * Holds the downloaded image bytes. Worker threads fill it, updateFrame and isFrameExist read
     * it, and cancelAnimation empties it.
     */
    private WMSCache cache = new InMemoryWMSCache();

    private MapHelper.WMSMapRect mapRect;

    /**
     * Replaced on every prepareFrames call and set to null by cancelAnimation. Each worker watches
     * the pool it was submitted to, so shutting down an old pool stops only that pool's tasks.
     */
    private ExecutorService frameExecutor;
    private float timestep;

    /**
     * Key returned together with the instance list, passed along with every frame request.
     */
    private String instancesKey;
    private List<ProductInstance> productInstances;

    private WMSAnimationDelegate delegate;
    private WMSDataSource dataSource;
    private WMSProductInstancesDataSource productInstancesDataSource;

    public WMSAnimation(float timestep, @NonNull MapHelper.WMSMapRect mapRect,
                        @NonNull WMSAnimationDelegate delegate,
                        @NonNull WMSDataSource dataSource,
                        @NonNull WMSProductInstancesDataSource productInstancesDataSource) {
        this.timestep = timestep;
        this.mapRect = Preconditions.checkNotNull(mapRect, "mapRect cannot be null");
        this.delegate = Preconditions.checkNotNull(delegate, "delegate cannot be null");
        this.dataSource = Preconditions.checkNotNull(dataSource, "dataSource cannot be null");
        this.productInstancesDataSource = Preconditions.checkNotNull(productInstancesDataSource, "productInstancesDataSource cannot be null");
    }

    @Override
    public void prepareAnimation() {
        this.delegate.prepareAnimation(getMapRect());
    }

    @Override
    public float getTimestep() {
        return timestep;
    }

    @Override
    void loadInstances(@NonNull final AnimationInstancesCallback listener) {

        Preconditions.checkNotNull(listener, "callback cannot be null");

        productInstancesDataSource.requestProductInstances(new WMSProductInstancesDataSource.InstancesCallback() {
            @Override
            public void onInstancesLoaded(List<ProductInstance> productInstances, String key) {

                // keep the key and the product instances
                instancesKey = key;
                // Copy the list so the instances that dates are matched against stay as they were
                // when loaded, whatever the source later does with its own list.
                WMSAnimation.this.productInstances = new ArrayList<>(productInstances);

                // collect the dates of all product instances
                List<Date> dates = toDates(WMSAnimation.this.productInstances);

                // notify success
                listener.onInstancesLoaded(WMSAnimation.this, dates);

            }

            @Override
            public void onDataNotAvailable() {

                // notify failure
                listener.onFailure();

            }
        });

    }

    /**
     * Load the frame for each given Date.
     *
     * @param instances the array containing the frames requested
     * @param listener  the AnimationFrameListener that the Animation will notify
     */
    @Override
    int prepareFrames(@NonNull List<Date> instances, @NonNull final AnimationFrameListener listener) {

        Preconditions.checkNotNull(instances, "instances cannot be null");
        Preconditions.checkNotNull(listener, "listener cannot be null");

        // Stop any earlier batch first: shutdownNow interrupts its workers, and their loops see
        // isShutdown and exit.
        if (frameExecutor != null) {
            frameExecutor.shutdownNow();
        }

        // Up to eight images download at once. The local copy is what each task checks, so
        // replacing frameExecutor later cannot keep these tasks running past their own pool's
        // shutdown.
        frameExecutor = Executors.newFixedThreadPool(8);
        final ExecutorService executor = frameExecutor;

        int count = 0;

        // Dates with no matching instance are dropped, so count can be smaller than
        // instances.size(). The returned count is the total the listener sees in onFrameLoaded.
        List<ProductInstance> nearestInstances = getNearestInstances(instances);
        count = nearestInstances.size();

        // Shared by the calling thread and all workers, and incrementAndGet gives each loaded
        // frame a distinct position. For example, with 5 matched instances of which 2 are already
        // cached, the listener gets (1, 5) and (2, 5) at once, then 3 to 5 from workers in
        // whatever order the downloads finish.
        final AtomicInteger loaded = new AtomicInteger(0);
        final int finalCount = count;
        for (ProductInstance instance : nearestInstances) {
            if (isFrameExist(instance.date)) {
                // notify frame loaded
                listener.onFrameLoaded(WMSAnimation.this, loaded.incrementAndGet(), finalCount);
            } else {

                if (!frameExecutor.isShutdown()) {
                    try {
                        frameExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                // Retries the request until the image is in the cache or the pool
                                // is shut down. A failed or undecodable download returns false,
                                // and the loop tries again.
                                while (!isFrameExist(instance.date) && !executor.isShutdown()) {
                                    if (cacheFrame(instance)) {
                                        // Cache is populated, increment loaded count
                                        listener.onFrameLoaded(WMSAnimation.this, loaded.incrementAndGet(), finalCount);
                                    }
                                }
                            }
                        });
                    } catch (RejectedExecutionException e) {
                        // A pool shut down between the check and submit rejects the task, so that
                        // frame is neither loaded nor counted.
                        e.printStackTrace();
                        Log.e("WeatherAnimationView", e.getMessage());
                    }
                }
            }
        }

        return count;
    }

    @Override
    public void startAnimation() {

        delegate.startAnimation();

    }

    /**
     * Check if the given Date has already been loaded in this Animation.
     *
     * @param instance the Date to check
     * @return a Boolean indicating if the given Date has already been loaded
     */
    @Override
    public boolean isFrameExist(@NonNull Date instance) {

        // Finds the instance nearest to the date within the timestep. It reads productInstances,
        // so loadInstances must have completed.
        ProductInstance productInstance = ProductInstanceHelper.getNearest(productInstances, instance, this.timestep);

        if (productInstance == null) {
            return true; // no matching product instance is treated as loaded
        }

        // see if the key exists in the cache
        byte[] frameData = getCachedFrame(productInstance);
        return frameData != null;
    }

    /**
     * Show the frame for the Date in parameter.
     *
     * @param instance the Date to render
     */
    @Override
    void updateFrame(@NonNull Date instance) {

        byte[] frameData = getCachedFrame(ProductInstanceHelper.getNearest(productInstances, instance, this.timestep));

        // When nothing is cached for the nearest instance, the delegate receives null instead of a
        // bitmap.
        if (frameData != null) {
            // Only the compressed bytes are kept in the cache, so each call decodes a fresh
            // bitmap.
            Bitmap bitmap = BitmapFactory.decodeByteArray(frameData, 0, frameData.length);
            delegate.updateFrame(this, bitmap);
        } else {
            delegate.updateFrame(this, null);
        }

    }

    /**
     * Stop the Animation.
     */
    @Override
    public void cancelAnimation() {
        if (this.frameExecutor != null) {
            // Set to null afterwards so a later prepareFrames does not shut it down again and
            // creates a fresh pool instead.
            this.frameExecutor.shutdownNow();
            this.frameExecutor = null;
        }
        this.delegate.stopAnimation();
        // Flushing drops every cached image, so a restarted animation downloads all its frames
        // again.
        clearCache();
    }

    /**
     * Load the frame for a single product instance that is not cached yet.
     *
     * @param instance the ProductInstance to load
     * @return a Boolean indicating if the frame has been loaded and cached by this call
     */
    private boolean cacheFrame(ProductInstance instance) {

        // Returns false without a request when the frame is already cached, so only the call that
        // actually stores the image reports a load.
        byte[] data = getCachedFrame(instance);

        if (data == null) {

            data = requestFrame(instance, mapRect);

            if (data != null) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding only the bounds reads the image header without allocating pixels, which
                // checks that the bytes form an image before they are cached.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);

                // Bytes that do not decode to a positive size are not cached, and the caller's
                // loop requests them again.
                if (options.outHeight > 0 && options.outWidth > 0) {

                    cache.put(instance, mapRect, data);
                    return true;

                } else {

                    return false;

                }
            }

            return false;

        }

        return false;
    }

    private byte[] getCachedFrame(ProductInstance instance) {
        return cache.get(instance, mapRect);
    }

    private void clearCache() {
        this.cache.flush();
    }

    @Nullable
    private byte[] requestFrame(ProductInstance instance, MapHelper.WMSMapRect mapRect) {

        return dataSource.requestWMSFrame(mapRect, instance, instancesKey);

    }

    private MapHelper.WMSMapRect getMapRect() {
        return mapRect;
    }

    private List<ProductInstance> getNearestInstances(@NonNull List<Date> instances) {
        List<ProductInstance> productInstances = new ArrayList<>();

        for (Date date : instances) {
            // Each date contributes at most one instance, so two dates nearest to the same
            // instance add it twice.
            ProductInstance nearest = ProductInstanceHelper.getNearest(WMSAnimation.this.productInstances, date, timestep);
            if (nearest != null) {
                productInstances.add(nearest);
            }
        }

        return productInstances;
    }

    @NonNull
    private static List<Date> toDates(@NonNull List<ProductInstance> instances) {
        List<Date> dateList = new ArrayList<>();
        for (ProductInstance instance : instances) {
            dateList.add(instance.date);
        }

        return dateList;
    }
}
