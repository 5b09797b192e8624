/*
 * Loads product instance lists for one product code and variant through ProductInstancesRequest.
 * It serves as a WMSProductInstancesDataSource and also offers a newest-single-instance request.
 * Each request reads the current limit and max age and runs with executeAsync. The reply is
 * forwarded with its forecast issued time, or onDataNotAvailable is called on error. Every started
 * request is kept in pendingRequests so that cancel() can cancel all of them at once.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.Requests.ProductInstancesRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Map.Animation.WMSProductInstancesDataSource;
import com.bradanor.velocityweather.Utilities.CollectionUtils;
import com.bradanor.velocityweather.Utilities.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TileProductInstancesLoader implements WMSProductInstancesDataSource {

    /**
     * instancesLimit and maxAge are not final, and the setters affect only requests built after
     * the call.
     */
    private int instancesLimit;
    private int maxAge;

    private final String productCode;
    private final String productVariant;
    /**
     * A synchronized list, because both request methods add to it and cancel() iterates and clears
     * it.
     */
    private final List<ProductInstancesRequest> pendingRequests = Collections.synchronizedList(new ArrayList<>());

    /**
     * @param productCode the product code
     * @param maxAge the maximum age of the requested instances
     */
    public TileProductInstancesLoader(String productCode, String productVariant, int instancesLimit, int maxAge){
        this.productCode = productCode;
        this.productVariant = productVariant;
        this.maxAge = maxAge;
        this.instancesLimit = instancesLimit;
    }

    @Override
    public void requestProductInstances(final InstancesCallback callback) {
        ProductInstancesRequest productInstancesRequest = new ProductInstancesRequest(productCode, productVariant, instancesLimit, maxAge);
        productInstancesRequest.executeAsync(new UIThreadAPICallback<ProductInstanceArray>() {
            @Override
            public void onResponse(@NonNull ProductInstanceArray productInstances) {
                deliverInstances(productInstances);
            }

            public void deliverInstances(@NonNull ProductInstanceArray productInstances) {
                Log.v(productInstances.toString());
                callback.onInstancesLoaded(productInstances, productInstances.getForecastIssuedTime());
            }

            @Override
            public void onError(@NonNull Error error) {
                Log.e(error.toString());
                callback.onDataNotAvailable();
            }
        });
        // Added after the request is started. Entries are not removed on completion, only by
        // cancel().
        this.pendingRequests.add(productInstancesRequest);
    }

    public void requestNewestProductInstance(final ProductInstanceCallback callback) {
        // The limit is fixed at 1 and instancesLimit is ignored, so only one instance is asked
        // for.
        ProductInstancesRequest productInstancesRequest = new ProductInstancesRequest(productCode, productVariant, 1, maxAge);
        productInstancesRequest.executeAsync(new UIThreadAPICallback<ProductInstanceArray>() {
            @Override
            public void onResponse(@NonNull ProductInstanceArray productInstances) {
                deliverNewestInstance(productInstances);
            }

            public void deliverNewestInstance(@NonNull ProductInstanceArray productInstances) {
                Log.v(productInstances.toString());
                // Only the first element is passed on, as returned by CollectionUtils.getFirst.
                ProductInstance instance = CollectionUtils.getFirst(productInstances);
                callback.onInstanceLoaded(instance, productInstances.getForecastIssuedTime());
            }

            @Override
            public void onError(@NonNull Error error) {
                Log.e(error.toString());
                callback.onDataNotAvailable();
            }
        });
        this.pendingRequests.add(productInstancesRequest);

    }

    @Override
    public void cancel() {
        // Iterating a synchronized list needs its lock held by hand, so no request can be added
        // during the loop.
        synchronized (pendingRequests){
            for(ProductInstancesRequest pendingRequest : pendingRequests){
                pendingRequest.cancel();
            }
        }
        // Cleared after the loop and outside the block; clear() on the synchronized list takes the
        // lock itself.
        pendingRequests.clear();
    }

    public void setMaxAge(int maxAge){
        this.maxAge = maxAge;
    }

    public void setInstancesLimit(int instancesLimit){
        this.instancesLimit = instancesLimit;
    }

    /**
     * Callback for requestNewestProductInstance: it receives one instance with the forecast issued
     * time, or a no-data signal.
     */
    public interface ProductInstanceCallback {
        void onInstanceLoaded(ProductInstance instance, String timestamp);

        void onDataNotAvailable();
    }

}
