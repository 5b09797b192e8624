/*
 * Loads the alerts for one product code at a map coordinate and reports them through a point-query
 * callback. The constructor fixes the product code, and each getPointQuery call starts its own
 * asynchronous alerts request. A response becomes one AlertPointQuery per alert, in the order the
 * array yields them, and is delivered in a single onPointQueriesLoaded call. A failed request is
 * reported as onDataNotAvailable.
 */
package com.bradanor.velocityweather.Map.PointQuery;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Models.PointQuery.AlertPointQuery;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * PointQueryLoader implementation that returns alert as PointQuery
 */

public class NWSAlertsPointQuery implements PointQueryContract.Loader {
    /**
     * Checked for null only at construction and reused unchanged for every request this loader
     * makes.
     */
    private String productCode;

    public NWSAlertsPointQuery(@NonNull String productCode) {
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        this.productCode = productCode;
    }

    @Override
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull final PointQueryContract.Callback callback) {
        VelocityWeatherAPI.nwsAlerts().getAlerts(productCode, coordinate)
        .executeAsync(new APICallback<AlertArray>() {
            @Override
            public void onResponse(@NonNull AlertArray object) {
                onAlertsLoaded(object);
            }

            @Override
            public void onError(@NonNull Error error) {
                // The error details are dropped; the caller only learns that no data came back.
                callback.onDataNotAvailable();
            }

            // An empty alert array still ends in onPointQueriesLoaded, with an empty list rather
            // than onDataNotAvailable.
            public void onAlertsLoaded(@NonNull AlertArray alerts) {
                List<PointQuery> pointQueries = new ArrayList<>();
                for (Alert alert : alerts) {
                    AlertPointQuery query = new AlertPointQuery(alert);
                    pointQueries.add(query);
                }
                callback.onPointQueriesLoaded(pointQueries);
            }
        });
    }
}
