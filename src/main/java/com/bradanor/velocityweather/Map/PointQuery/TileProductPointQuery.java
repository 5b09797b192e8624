/*
 * Asks the point-query service for a tile product's value at a coordinate and reports it as a
 * one-item list. The product code and config are fixed at construction. The public timestamp and
 * forecastIssuedTime fields are set from outside and choose which time the request asks about. If
 * no time is set yet, the callback gets onDataNotAvailable and no request is sent.
 */
package com.bradanor.velocityweather.Map.PointQuery;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

/**
 * PointQueryLoader implementation that return tile's product data as PointQuery
 */

public class TileProductPointQuery implements PointQueryContract.Loader {
    private String productCode;
    private String productConfig;

    /**
     * Both fields start null, so a fresh loader reports no data until at least one of them is
     * assigned.
     */
    public String timestamp;
    public String forecastIssuedTime;

    public TileProductPointQuery(@NonNull String productCode, @NonNull String productConfig) {
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");
        this.productCode = productCode;
        this.productConfig = productConfig;
    }

    @Override
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull final PointQueryContract.Callback callback) {
        // Before the layer's first instance loads there is no time to ask about.
        if (TextUtils.isEmpty(forecastIssuedTime) && timestamp == null) {
            callback.onDataNotAvailable();
            return;
        }
        // With a forecast issued time, that time goes first and the timestamp second. Without one,
        // the timestamp goes first and the second slot is null. For example, issued A with
        // timestamp B sends (A, B), and an empty issued time with timestamp B sends (B, null).
        VelocityWeatherAPI.pointQuery().getPointQuery(productCode, productConfig,
                !TextUtils.isEmpty(forecastIssuedTime) ? forecastIssuedTime : timestamp,
                !TextUtils.isEmpty(forecastIssuedTime) ? timestamp : null,
                coordinate)
        .executeAsync(new APICallback<PointQuery>() {
            @Override
            public void onResponse(@NonNull PointQuery object) {
                onQueryLoaded(object);
            }

            @Override
            public void onError(@NonNull Error error) {
                callback.onDataNotAvailable();
            }

            public void onQueryLoaded(@NonNull PointQuery pointQuery) {
                // The service answers with one PointQuery, so the list handed on always has
                // exactly one element and is fixed-size.
                List<PointQuery> pointQueries = Arrays.asList(pointQuery);
                callback.onPointQueriesLoaded(pointQueries);
            }
        });
    }
}
