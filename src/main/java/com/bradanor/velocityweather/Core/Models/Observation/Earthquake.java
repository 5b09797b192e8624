package com.bradanor.velocityweather.Core.Models.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.Objects;

/**
 * This class represents a earthquake observation.
 * All values are immutable.
 * This class supports the Builder pattern.
 */
public final class Earthquake extends APIModel {

    /**
     * The depth value.
     */
    @Nullable public final DataValue depth;

    /**
     * The magnitude value.
     */
    @NonNull public final DataValue magnitude;

    /**
     * The identifier of the observation.
     */
    @NonNull public final String identifier;

    /**
     * The coordinate of the observation.
     */
    @NonNull public final LatLng coordinate;

    /**
     * The issue time of the observation.
     * @see {@code java.util.Date}
     */
    @NonNull public final Date issueTime;

    /**
     * Only depth is optional. The other four values were checked for null in the Builder
     * constructor.
     */
    private Earthquake(Builder builder) {
        this.depth = builder.depth;
        this.magnitude = builder.magnitude;
        this.identifier = builder.identifier;
        this.coordinate = builder.coordinate;
        this.issueTime = builder.issueTime;
    }

    /**
     * Get a new builder instance to help create an immutable earthquake observation.
     *
     * @param identifier The identifier of the earthquake observation.
     * @param coordinate The coordinate of the earthquake observation.
     * @param magnitude  The magnitude of the earthquake observation.
     * @param issueTime  The issue time of the earthquake observation.
     * @return A new builder instance.
     */
    public static Builder builder(@NonNull String identifier,
                                  @NonNull LatLng coordinate,
                                  @NonNull DataValue magnitude,
                                  @NonNull Date issueTime) {
        // All four required values must be supplied up front, so build never sees a missing one.
        return new Builder(identifier, coordinate, magnitude, issueTime);
    }

    /**
     * Two earthquakes are equal only when all five fields match, with depth compared null-safely.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Earthquake that = (Earthquake) o;
        return Objects.equals(coordinate, that.coordinate) &&
                Objects.equals(depth, that.depth) &&
                Objects.equals(magnitude, that.magnitude) &&
                Objects.equals(identifier, that.identifier) &&
                Objects.equals(issueTime, that.issueTime);
    }

    /**
     * Uses the same five fields as equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(coordinate, depth, magnitude, identifier, issueTime);
    }

    /**
     * A builder to create an immutable earthquake observation.
     * <p> Supply the available parameters and the whole observation will be built.
     * The returned instance is immutable.
     */
    public static final class Builder {

        // The identifier of the observation.
        private String identifier;

        // The coordinate of the observation.
        private LatLng coordinate;

        // The issue time of the observation.
        private Date issueTime;

        // The magnitude value.
        private DataValue magnitude;

        // The depth value.
        private DataValue depth;

        // This builder needs identifier, coordinate, magnitude, issueTime parameters.
        // First and foremost make sure they are not null.
        private Builder(@NonNull String identifier,
                        @NonNull LatLng coordinate,
                        @NonNull DataValue magnitude,
                        @NonNull Date issueTime) {
            // A null in any of these four checks throws before the builder is returned.
            this.identifier = Preconditions.checkNotNull(identifier, "identifier cannot be null");
            this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
            this.magnitude = Preconditions.checkNotNull(magnitude, "magnitude cannot be null");
            this.issueTime = Preconditions.checkNotNull(issueTime, "issueTime cannot be null");
        }

        /**
         * Sets the depth value.
         *
         * @param depth The depth value. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder depth(DataValue depth) {
            // Null clears the depth. It is also the value when this setter is never called.
            this.depth = depth;
            return this;
        }

        /**
         * Returns the corresponding earthquake observation created reflecting current
         * builder's internal state.
         *
         * @return the corresponding immutable earthquake observation.
         * @see Earthquake
         */
        public Earthquake build() {
            // Each call returns a new earthquake built from the builder's current state.
            return new Earthquake(this);
        }
    }
}
