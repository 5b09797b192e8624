/*
 * Immutable pairing of a forecast position with its time; SpaghettiPlot reads each point's
 * coordinate to grow its bounds.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * One forecast position of a spaghetti plot model.
 */
public final class SpaghettiPlotPoint extends APIModel {

    @NonNull
    public final LatLng coordinate;

    @NonNull
    public final Date time;

    /**
     * Both values are required and are stored as given.
     */
    public SpaghettiPlotPoint(@NonNull LatLng coordinate, @NonNull Date time) {
        this.coordinate = coordinate;
        this.time = time;
    }
}
