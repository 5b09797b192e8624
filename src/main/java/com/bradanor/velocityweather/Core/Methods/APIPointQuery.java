/*
 * Builds an unsent request for one product's value at a coordinate.
 */
package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Requests.PointDataRequest;
import com.google.android.gms.maps.model.LatLng;

/**
 * A product's value at a point.
 */
public class APIPointQuery extends APIBase {

    public PointDataRequest getPointQuery(@NonNull String productCode, @NonNull String config, @NonNull String time,
                                          @Nullable String validTime, @NonNull LatLng coordinate) {
        // Every argument, including a null validTime, is passed to PointDataRequest unchanged.
        return new PointDataRequest(productCode, config, time, validTime, coordinate);
    }
}
