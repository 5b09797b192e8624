package com.bradanor.velocityweather.Map.PointQuery;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A source of point queries: the values of a layer's data at a coordinate.
 */
public interface PointQueryContract {
    interface Loader {
        void getPointQuery(@NonNull LatLng coordinate, @NonNull Callback callback);
    }

    interface Callback {
        void onPointQueriesLoaded(@NonNull List<PointQuery> pointQueries);
        void onDataNotAvailable();
    }
}
