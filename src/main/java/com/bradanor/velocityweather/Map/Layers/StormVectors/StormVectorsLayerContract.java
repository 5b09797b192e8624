package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;

import java.util.List;

/**
 * The parts of the storm vectors layers: the vector and city loader and the info-window adapter.
 */
public interface StormVectorsLayerContract {

    interface LoadStormVectorsCallback {
        void onStormVectorsLoaded(List<StormVector> vectors);

        void onDataNotAvailable();
    }

    interface LoadCitiesCallback {
        void onCitiesLoaded(StormVector vector, List<Placemark> cities);

        void onDataNotAvailable();
    }

    interface Loader {
        /**
         * The vectors of one NEXRAD site's product instance, or all of them when the site is null.
         */
        void getStormVectors(@Nullable String nexradSite, @NonNull LoadStormVectorsCallback callback);

        void getStormVectors(@NonNull LoadStormVectorsCallback callback);

        void requestCities(@NonNull StormVector vector, @NonNull LoadCitiesCallback callback);

        void cancel();
    }

    interface InfoWindowAdapter {
        View getInfoContents(@NonNull StormVector stormVector);

        View getInfoWindow(@NonNull StormVector stormVector);
    }
}
