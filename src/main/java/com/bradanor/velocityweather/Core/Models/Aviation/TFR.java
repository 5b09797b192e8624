/*
 * Immutable temporary flight restriction: its identifier, kind, text, validity window and
 * restricted polygon, all fixed at construction.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

/**
 * A temporary flight restriction: {"id", "type", "text", "valid_begin", "valid_end", "coordinates": [[lon, lat], ...]} (at least 3 points).
 */
public final class TFR extends APIModel {

    @NonNull
    public final String identifier;

    @Nullable
    public final String type;

    @Nullable
    public final String text;

    @Nullable
    public final Date validBegin;

    @Nullable
    public final Date validEnd;

    /**
     * The restricted area.
     */
    @NonNull
    public final List<LatLng> polygon;

    /**
     * Stores the polygon reference as given and checks nothing, including the point count that the
     * class comment names, so any size the caller supplies is kept.
     */
    public TFR(String identifier, String type, String text, Date validBegin, Date validEnd, List<LatLng> polygon) {
        this.identifier = identifier;
        this.type = type;
        this.text = text;
        this.validBegin = validBegin;
        this.validEnd = validEnd;
        this.polygon = polygon;
    }

    @Override
    public String toString() {
        // Labels the restriction by identifier and prints "null" rather than failing if null was
        // passed in.
        return String.valueOf(identifier);
    }
}
