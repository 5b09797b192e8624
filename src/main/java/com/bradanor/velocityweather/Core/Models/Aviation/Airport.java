/*
 * Holds one airport as final public fields set once by the constructor; toString gives the
 * identifier.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

/**
 * An airport: {"id", "name", "coordinates", "elevation", "city", "country"}.
 */
public final class Airport extends APIModel {

    /**
     * ICAO identifier, e.g. "KOKC".
     */
    @NonNull
    public final String identifier;

    @Nullable
    public final String name;

    @NonNull
    public final LatLng coordinate;

    /**
     * May be null; DataValue.build returns null for a NaN reading.
     */
    @Nullable
    public final DataValue elevation;

    @Nullable
    public final String city;

    @Nullable
    public final String country;

    /**
     * Stores the arguments without checks, so the non-null marks on identifier and coordinate rely
     * on the caller.
     */
    public Airport(String identifier, String name, LatLng coordinate, DataValue elevation, String city, String country) {
        this.identifier = identifier;
        this.name = name;
        this.coordinate = coordinate;
        this.elevation = elevation;
        this.city = city;
        this.country = country;
    }

    @Override
    public String toString() {
        // String.valueOf keeps this from throwing if a null identifier was passed.
        return String.valueOf(identifier);
    }
}
