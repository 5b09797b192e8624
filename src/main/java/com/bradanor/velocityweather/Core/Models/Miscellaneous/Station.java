/*
 * Holds a weather station record as an immutable value: a required coordinate plus an optional
 * name, id, elevation and priority. The coordinate is fixed when builder(coordinate) creates the
 * Builder, and the other fields are set by chained calls. build() then copies them all into a new
 * Station. Equality and hashing ignore priority.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

/**
 * Contains information about a weather Station.
 */
@SuppressWarnings("unused")
public final class Station extends APIModel {

    /**
     * The geographic location of the station.
     */
    @NonNull
    public final LatLng coordinate;
    /**
     * The elevation of the station.
     */
    @Nullable public final DataValue elevation;
    /**
     * Defaults to 0 when priority() is never called. It is not part of equals or hashCode, so two
     * stations that differ only here are equal.
     */
    public final int priority;
    /**
     * The name of the station.
     */
    @Nullable
    public final String name;
    /**
     * The identifier of the station.
     */
    @Nullable
    public final String stationId;

    private Station(Builder builder) {
        name = builder.name;
        stationId = builder.stationId;
        elevation = builder.elevation;
        priority = builder.priority;
        coordinate = builder.coordinate;
    }

    public static Builder builder(@NonNull LatLng coordinate) {
        return new Builder(coordinate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Station station = (Station) o;
        // Compares stationId, coordinate, name and elevation through Objects.equals, which treats
        // two nulls as equal.
        return !(!Objects.equals(stationId, station.stationId)
                || !Objects.equals(coordinate, station.coordinate)
                || !Objects.equals(name, station.name)
                || !Objects.equals(elevation, station.elevation));
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares. Adding priority to one of them without
        // the other would break the equals/hashCode contract.
        return Objects.hash(coordinate, name, elevation, stationId);
    }

    @SuppressWarnings("unused")
    public static final class Builder {

        private final LatLng coordinate;
        private String name;
        @Nullable
        private DataValue elevation;
        private String stationId;
        private int priority;

        /**
         * Private, so builder(coordinate) is the only way in, which makes the coordinate
         * mandatory. The coordinate goes through Preconditions.checkNotNull before it is stored.
         */
        private Builder(@NonNull LatLng coordinate) {
            this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder stationId(String stationId) {
            this.stationId = stationId;
            return this;
        }

        public Builder elevation(DataValue elevation) {
            this.elevation = elevation;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public com.bradanor.velocityweather.Core.Models.Miscellaneous.Station build() {
            return new com.bradanor.velocityweather.Core.Models.Miscellaneous.Station(this);
        }
    }
}
