/*
 * Holds the merged state of one NationalFutureProductInstancesLoader request: instances from both
 * loaders collected in one list, and the forecast time, null unless the second loader returns
 * instances.
 */
package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import com.bradanor.velocityweather.Core.Models.ProductInstance;

import java.util.ArrayList;
import java.util.List;

class PendingInstances {
    final NationalFutureProductInstancesLoader loader;
    List<ProductInstance> instances;
    String forecastIssuedTime;

    PendingInstances(NationalFutureProductInstancesLoader loader) {
        this.loader = loader;
        instances = new ArrayList<>();
        forecastIssuedTime = null;
    }
}
