/*
 * Immutable holder for one area forecast zone, filled once through the constructor and never
 * changed afterwards; toString labels the zone by its identifier alone.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

/**
 * An area forecast: {"id", "name", "text", "issuetime", "coordinates": [[lon, lat], ...]}.
 */
public final class AreaForecastsZone extends APIModel {

    @NonNull
    public final String identifier;

    @Nullable
    public final String name;

    @NonNull
    public final String text;

    @Nullable
    public final Date issueTime;

    /**
     * The zone outline.
     */
    @Nullable
    public final List<LatLng> polygon;

    /**
     * Stores each argument as given. The NonNull and Nullable marks are only lint hints, so the
     * constructor itself checks nothing for null.
     */
    public AreaForecastsZone(String identifier, String name, String text, Date issueTime, List<LatLng> polygon) {
        this.identifier = identifier;
        this.name = name;
        this.text = text;
        this.issueTime = issueTime;
        this.polygon = polygon;
    }

    @Override
    public String toString() {
        // String.valueOf gives "null" for a null identifier instead of throwing.
        return String.valueOf(identifier);
    }
}
