package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;

import java.util.List;

/**
 * The parts of the Hurricane Hunter layer: its loader, presenter and info-window adapter.
 */
public interface HurricaneHuntersContract {

    interface LoadHurricaneHuntersCallback {
        void onHurricaneHuntersLoaded(@NonNull List<HurricaneHunter> hurricaneHunters);

        void onDataNotAvailable();
    }

    interface Loader {
        void getHurricaneHunters(@NonNull LoadHurricaneHuntersCallback callback);

        void cancel();
    }

    interface Presenter {
        void presentHurricaneHunters(@NonNull List<HurricaneHunter> hurricaneHunters);

        void removeHurricaneHunters();
    }

    /**
     * Gives the info window of a Hurricane Hunter point; hosts may set their own on the layer.
     */
    interface InfoWindowAdapter {
        @Nullable
        View getInfoContents(@NonNull HurricaneHunter hurricaneHunter, @NonNull HurricaneHunterPoint point);

        @Nullable
        View getInfoWindow(@NonNull HurricaneHunter hurricaneHunter, @NonNull HurricaneHunterPoint point);
    }
}
