/*
 * Links the lightning layer's parts: a loader fetches strikes for a visible region between start
 * and stop dates and answers through the load callback, and a presenter draws or clears them.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.Date;
import java.util.List;

/** What the lightning layer, its loader, presenter and animation say to each other. */
public interface LightningStrikesContract {

    interface LoadLightningStrikesCallback {
        void onLightningStrikesLoaded(List<LightningStrike> strikes);
        void onDataNotAvailable();
    }

    interface Loader {
        /**
         * The region and both dates bound the query, and all four arguments are required to be
         * non-null.
         */
        void getLightningStrikes(@NonNull VisibleRegion region, @NonNull Date start, @NonNull Date stop, @NonNull LoadLightningStrikesCallback callback);
        void cancel();
    }

    interface Presenter {
        void presentLightningStrikes(List<LightningStrike> strikes);
        void removeLightningStrikes();
    }
}
