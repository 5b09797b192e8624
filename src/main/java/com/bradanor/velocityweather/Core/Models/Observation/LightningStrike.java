package com.bradanor.velocityweather.Core.Models.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.Objects;

/**
 * This class represents a lightning observation.
 * All values are immutable.
 * This class supports the Builder pattern.
 */
public final class LightningStrike extends APIModel {

    /**
     * A value indicating the intensity of the strike.
     */
    public final int intensity;

    /**
     * The date of the strike.
     */
    @Nullable public final Date date;

    /**
     * The coordinate of the strike.
     */
    @NonNull public final LatLng coordinate;

    /**
     * Intensity defaults to 0 when it is never set.
     */
    private LightningStrike(Builder builder) {
        this.coordinate = builder.coordinate;
        this.intensity = builder.intensity;
        this.date = builder.date;
    }

    /**
     * Get a new builder instance to help create an immutable lightning observation.
     *
     * @param coordinate The coordinate of the lighting observation.
     * @return A new builder instance.
     */
    public static Builder builder(@NonNull LatLng coordinate) {
        // The coordinate is the only required value.
        return new Builder(coordinate);
    }

    /**
     * Equal only when coordinate, intensity and date all match. A null date matches only another
     * null date.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LightningStrike that = (LightningStrike) o;
        return Objects.equals(coordinate, that.coordinate) &&
                Objects.equals(intensity, that.intensity) &&
                Objects.equals(date, that.date);
    }

    /**
     * Uses the same three fields as equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(coordinate, intensity, date);
    }

    /**
     * A builder to create an immutable lightning observation.
     * <p> Supply the available parameters and the whole observation will be built.
     * The returned instance is immutable.
     */
    public static final class Builder {

        // The coordinate of the strike.
        private final LatLng coordinate;

        // The intensity of the observation.
        private int intensity;

        // The date of the strike.
        private Date date;

        // This builder needs coordinate parameter.
        // First and foremost make sure it is not null.
        private Builder(@NonNull LatLng coordinate) {
            // Fails before the field is set, so a builder never holds a null coordinate.
            Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
            this.coordinate = coordinate;
        }

        /**
         * Sets the intensity.
         *
         * @param intensity The intensity of the strike.
         * @return This builder's reference for a fluid API.
         */
        public Builder intensity(int intensity) {
            // Any int is accepted. No range is enforced here.
            this.intensity = intensity;
            return this;
        }

        /**
         * Sets the date of the strike.
         *
         * @param date The date of the strike. Default is null.
         * @return This builder's reference for a fluid API.
         * @see {@code java.util.Date}
         */
        public Builder date(Date date) {
            // The Date reference is stored as given.
            this.date = date;
            return this;
        }

        /**
         * Returns the corresponding lightning observation created reflecting current
         * builder's internal state.
         *
         * @return the corresponding immutable lightning observation.
         * @see LightningStrike
         */
        public LightningStrike build() {
            // Each call returns a new strike built from the builder's current state.
            return new LightningStrike(this);
        }

    }
}
