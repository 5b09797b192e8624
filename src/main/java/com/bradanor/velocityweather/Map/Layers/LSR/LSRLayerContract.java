package com.bradanor.velocityweather.Map.Layers.LSR;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReport;

import java.util.Date;
import java.util.List;

/** What the local storm report layer and its loader say to each other. */
public interface LSRLayerContract {

    interface LoadLSRCallback {
        void onLSRLoaded(@NonNull List<LocalStormReport> reports);
        void onDataNotAvailable();
    }

    interface Loader {
        void getLSRs(@NonNull Date start, @NonNull Date end, @NonNull LoadLSRCallback callback);
        void cancel();
    }
}
