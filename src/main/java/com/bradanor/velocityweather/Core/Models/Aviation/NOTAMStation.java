/*
 * Immutable record of one station's notices: an identifier, an optional position and the notice
 * texts, all set once in the constructor.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * The notices to airmen of one station: {"id", "coordinates", "notams": ["text", ...]}.
 */
public final class NOTAMStation extends APIModel {

    @NonNull
    public final String identifier;

    @Nullable
    public final LatLng coordinate;

    @NonNull
    public final List<String> notams;

    /**
     * Keeps the reference to the given notams list, so the caller's list and this object share it.
     */
    public NOTAMStation(String identifier, LatLng coordinate, List<String> notams) {
        this.identifier = identifier;
        this.coordinate = coordinate;
        this.notams = notams;
    }

    @Override
    public String toString() {
        return String.valueOf(identifier);
    }
}
