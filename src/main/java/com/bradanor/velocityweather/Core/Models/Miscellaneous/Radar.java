package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

/**
 * Contains information about a radar station.
 */
@SuppressWarnings("unused")
public final class Radar extends APIModel {

    /**
     * The geographic location of the radar.
     */
    @NonNull
    public final LatLng coordinate;
    /**
     * The identifier of the radar. i.e. KHGX.
     */
    @NonNull
    public final String identifier;

    /**
     * Constructor.
     *
     * @param coordinate The lat/lng of the radar.
     * @param identifier The identifier of the radar. i.e.KHGX.
     */
    public Radar(@NonNull LatLng coordinate, @NonNull String identifier) {
        // Both fields are checked here, so they are never null once the object is built.
        this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        this.identifier = Preconditions.checkNotNull(identifier, "identifier cannot be null");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Radar radar = (Radar) o;
        // Equal only when both the identifier and the coordinate match. The hash uses the same two
        // fields.
        return !(!Objects.equals(identifier, radar.identifier)
                || !Objects.equals(coordinate, radar.coordinate));
    }

    @Override
    public int hashCode() {
        return Objects.hash(coordinate, identifier);
    }
}
