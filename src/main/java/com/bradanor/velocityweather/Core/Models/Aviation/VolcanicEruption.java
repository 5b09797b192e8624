package com.bradanor.velocityweather.Core.Models.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

/**
 * A volcanic ash advisory: {"name", "coordinates", "issuetime", "text", "ash_cloud": [[lon, lat], ...]}.
 */
public final class VolcanicEruption extends APIModel {

    /**
     * The volcano.
     */
    @NonNull
    public final String name;

    @NonNull
    public final LatLng coordinate;

    @Nullable
    public final Date issueTime;

    @Nullable
    public final String text;

    /**
     * The ash cloud outline, empty when none is given.
     */
    @Nullable
    public final List<LatLng> ashCloud;

    public VolcanicEruption(String name, LatLng coordinate, Date issueTime, String text, List<LatLng> ashCloud) {
        this.name = name;
        this.coordinate = coordinate;
        this.issueTime = issueTime;
        this.text = text;
        this.ashCloud = ashCloud;
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }
}
