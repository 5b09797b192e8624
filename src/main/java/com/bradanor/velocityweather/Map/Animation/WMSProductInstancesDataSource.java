package com.bradanor.velocityweather.Map.Animation;

import com.bradanor.velocityweather.Core.Models.ProductInstance;

import java.util.List;

/**
 * Loads the product instances a {@link WMSAnimation} plays; results arrive on the main thread.
 */
public interface WMSProductInstancesDataSource {
    void requestProductInstances(InstancesCallback callback);
    void cancel();

    interface InstancesCallback {
        void onInstancesLoaded(List<ProductInstance> productInstances, String key);
        void onDataNotAvailable();
    }
}
