/*
 * An immutable ship observation: the position is required and every other reading is optional. A
 * caller starts a Builder with the coordinate, chains setters for whichever readings are present,
 * then calls build(), which copies the builder's fields into a new Ship. Readings that are never
 * set stay null, except pressureTendency, which is a primitive and defaults to 0.0. Two ships are
 * equal only when every field matches, compared null-safely.
 */
package com.bradanor.velocityweather.Core.Models.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.Objects;

public final class Ship extends APIModel {

    @Nullable
    public final Date issueTime;

    @NonNull
    public final LatLng coordinate;

    @Nullable
    public final DataValue pressure;

    @Nullable
    public final DataValue dewPoint;

    /**
     * A primitive rather than a DataValue, so a ship built without a tendency reports 0.0 and
     * cannot be told apart from one whose reported tendency was zero.
     */
    public final double pressureTendency;

    @Nullable
    public final DataValue temperature;

    @Nullable
    public final DataValue windSpeed;

    @Nullable
    public final DataValue windDirection;

    @Nullable
    public final DataValue waveHeight;

    @Nullable
    public final DataValue waveDomPeriod;

    @Nullable
    public final DataValue waterTemperature;

    @Nullable
    public final DataValue visibility;

    /**
     * Private, so a Ship can only come from Builder.build(). References are copied as they are, so
     * the Date held here is the same object the builder held.
     */
    private Ship(Builder builder) {
        this.issueTime = builder.issueTime;
        this.coordinate = builder.coordinate;
        this.pressure = builder.pressure;
        this.dewPoint = builder.dewPoint;
        this.pressureTendency = builder.pressureTendency;
        this.temperature = builder.temperature;
        this.windSpeed = builder.windSpeed;
        this.windDirection = builder.windDirection;
        this.waveHeight = builder.waveHeight;
        this.waveDomPeriod = builder.waveDomPeriod;
        this.waterTemperature = builder.waterTemperature;
        this.visibility = builder.visibility;
    }

    /**
     * The coordinate is the only value required at the start; the builder rejects null here so
     * build() never produces a Ship without a position.
     */
    public static Builder builder(@NonNull LatLng coordinate) {
        return new Builder(coordinate);
    }

    public static final class Builder {

        /**
         * The builder's only final field: it is fixed when the builder is created and cannot be
         * replaced later.
         */
        private final LatLng coordinate;

        private Date issueTime;

        private DataValue pressure;

        private DataValue dewPoint;

        private double pressureTendency;

        private DataValue temperature;

        private DataValue windSpeed;

        private DataValue windDirection;

        private DataValue waveHeight;

        private DataValue waveDomPeriod;

        private DataValue waterTemperature;

        private DataValue visibility;

        /**
         * Checking here makes a null coordinate fail when the builder is created rather than when
         * it is built.
         */
        private Builder(@NonNull LatLng coordinate) {
            Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
            this.coordinate = coordinate;
        }

        /**
         * Each setter overwrites any earlier value and returns the same builder for chaining;
         * passing null clears a reading that was set before.
         */
        public Builder issueTime(Date issueTime) {
            this.issueTime = issueTime;
            return this;
        }

        public Builder pressure(DataValue pressure) {
            this.pressure = pressure;
            return this;
        }

        public Builder dewPoint(DataValue dewPoint) {
            this.dewPoint = dewPoint;
            return this;
        }

        public Builder pressureTendency(double pressureTendency) {
            this.pressureTendency = pressureTendency;
            return this;
        }

        public Builder temperature(DataValue temperature) {
            this.temperature = temperature;
            return this;
        }

        public Builder windSpeed(DataValue windSpeed) {
            this.windSpeed = windSpeed;
            return this;
        }

        public Builder windDirection(DataValue windDirection) {
            this.windDirection = windDirection;
            return this;
        }

        public Builder waveHeight(DataValue waveHeight) {
            this.waveHeight = waveHeight;
            return this;
        }

        public Builder waveDomPeriod(DataValue waveDomPeriod) {
            this.waveDomPeriod = waveDomPeriod;
            return this;
        }

        public Builder waterTemperature(DataValue waterTemperature) {
            this.waterTemperature = waterTemperature;
            return this;
        }

        public Builder visibility(DataValue visibility) {
            this.visibility = visibility;
            return this;
        }

        /**
         * Can be called more than once: each call returns a new Ship with the values set so far,
         * and later setter calls do not change ships already built.
         */
        public Ship build() {
            return new Ship(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Ship ship = (Ship) o;

        // pressureTendency is boxed to Double for this comparison, so NaN equals NaN while 0.0 and
        // -0.0 differ.
        return Objects.equals(this.coordinate, ship.coordinate) &&
                Objects.equals(this.issueTime, ship.issueTime) &&
                Objects.equals(this.pressure, ship.pressure) &&
                Objects.equals(this.pressureTendency, ship.pressureTendency) &&
                Objects.equals(this.dewPoint, ship.dewPoint) &&
                Objects.equals(this.temperature, ship.temperature) &&
                Objects.equals(this.windDirection, ship.windDirection) &&
                Objects.equals(this.windSpeed, ship.windSpeed) &&
                Objects.equals(this.waveHeight, ship.waveHeight) &&
                Objects.equals(this.waveDomPeriod, ship.waveDomPeriod) &&
                Objects.equals(this.waterTemperature, ship.waterTemperature) &&
                Objects.equals(this.visibility, ship.visibility);
    }

    /**
     * Pressure is not part of the hash, but ships that are equal also match on every field that is
     * hashed, so equal ships still hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(coordinate, issueTime, pressureTendency, dewPoint, temperature, windDirection,
                windSpeed, waveHeight, waveDomPeriod, waterTemperature, visibility);
    }
}
