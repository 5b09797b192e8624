package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

/**
 * Contains information about a weather sensor station.
 */
@SuppressWarnings("unused")
public final class Sensor extends APIModel {

    /**
     * The geographic location of the sensor.
     */
    @NonNull
    public final LatLng coordinate;
    /**
     * The identifier of the sensor.
     */
    @NonNull
    public final String identifier;
    /**
     * The priority of the sensor.
     */
    public int priority;

    /**
     * Constructor.
     *
     * @param coordinate The coordinates of the station.
     * @param identifier The station or sensor's identifier.
     */
    public Sensor(@NonNull LatLng coordinate, @NonNull String identifier) {
        this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        // priority is not set here, so it starts at 0 until assigned.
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

        final Sensor sensor = (Sensor) o;
        // priority is public and mutable, and it takes part in equals and hashCode. Changing it
        // while the sensor is a key in a hash-based collection makes the sensor hard to find
        // there.
        return !(!Objects.equals(identifier, sensor.identifier)
                || !Objects.equals(coordinate, sensor.coordinate)
                || !Objects.equals(priority, sensor.priority));
    }

    @Override
    public int hashCode() {
        return Objects.hash(coordinate, identifier, priority);
    }
}
