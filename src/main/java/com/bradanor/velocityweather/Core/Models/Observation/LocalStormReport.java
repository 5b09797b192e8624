package com.bradanor.velocityweather.Core.Models.Observation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.Objects;

/**
 * This class represents a local storm report observation.
 * All values are immutable.
 * This class supports the Builder pattern.
 */
public final class LocalStormReport extends APIModel {

    /**
     * The source of the report.
     */
    @Nullable public final String source;

    /**
     * The magnitude of the report.
     */
    @Nullable public final String magnitude;

    /**
     * The type of the report.
     */
    @NonNull public final String type;

    /**
     * The nws office of the report.
     */
    @Nullable public final String nwsOffice;

    /**
     * The text of the report.
     */
    @Nullable public final String text;

    /**
     * The county of the report.
     */
    @Nullable public final String county;

    /**
     * The city of the report.
     */
    @Nullable public final String city;

    /**
     * The state of the report.
     */
    @Nullable public final String state;

    /**
     * The issue time of the report.
     * @see Date
     */
    @Nullable public final Date issueTime;

    /**
     * The coordinate of the report.
     */
    @NonNull public final LatLng coordinate;

    /**
     * Coordinate and type are checked for null in the Builder constructor. Everything else may be
     * null.
     */
    private LocalStormReport(Builder builder) {
        this.coordinate = builder.coordinate;
        this.source = builder.source;
        this.magnitude = builder.magnitude;
        this.type = builder.type;
        this.nwsOffice = builder.nwsOffice;
        this.text = builder.text;
        this.county = builder.county;
        this.city = builder.city;
        this.state = builder.state;
        this.issueTime = builder.issueTime;
    }

    /**
     * Get a new builder instance to help create an immutable local storm report observation.
     *
     * @param coordinate The coordinate of the local storm report observation.
     * @param type       The type of the local storm report observation.
     * @return A new builder instance.
     */
    public static Builder builder(@NonNull LatLng coordinate, @NonNull String type) {
        // Coordinate comes before type in this parameter list.
        return new Builder(coordinate, type);
    }

    /**
     * Compares coordinate, type, the listed text fields and the issue time one by one, with nulls
     * handled by Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LocalStormReport that = (LocalStormReport) o;
        return Objects.equals(coordinate, that.coordinate) &&
                Objects.equals(source, that.source) &&
                Objects.equals(magnitude, that.magnitude) &&
                Objects.equals(type, that.type) &&
                Objects.equals(nwsOffice, that.nwsOffice) &&
                Objects.equals(text, that.text) &&
                Objects.equals(county, that.county) &&
                Objects.equals(city, that.city) &&
                Objects.equals(state, that.state) &&
                Objects.equals(issueTime, that.issueTime);
    }

    /**
     * Combines the same ten fields that equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hash(coordinate, source, magnitude, type, nwsOffice, text, county, city, state, issueTime);
    }

    /**
     * A builder to create an immutable local storm report observation.
     * <p> Supply the available parameters and the whole observation will be built.
     * The returned instance is immutable.
     */
    public static final class Builder {

        // The coordinate of the report.
        private final LatLng coordinate;

        // The type of the report.
        private final String type;

        // The source of the report.
        private String source;

        // The magnitude of the report.
        private String magnitude;

        // The nws office of the report.
        private String nwsOffice;

        // The text of the report.
        private String text;

        // The county of the report.
        private String county;

        // The city of the report.
        private String city;

        // The state of the report.
        private String state;

        // The issue time of the report.
        private Date issueTime;

        // This builder needs coordinate and type parameters.
        // First and foremost make sure they are not null.
        private Builder(LatLng coordinate, String type) {
            // These two checks are the only validation. Every setter below accepts null.
            this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
        }

        /**
         * Sets the source.
         *
         * @param source The source of the report. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder source(String source) {
            // Null clears a value set earlier. It is also the default.
            this.source = source;
            return this;
        }

        /**
         * Sets the magnitude.
         *
         * @param magnitude The magnitude of the report. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder magnitude(String magnitude) {
            // The magnitude is kept as text and is not parsed as a number.
            this.magnitude = magnitude;
            return this;
        }

        /**
         * Sets the nwsOffice.
         *
         * @param nwsOffice The nws office of the report. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder nwsOffice(String nwsOffice) {
            // Null is allowed and is also the value when this setter is never called.
            this.nwsOffice = nwsOffice;
            return this;
        }

        /**
         * Sets the text.
         *
         * @param text The text of the report. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder text(String text) {
            // Null is allowed and is also the value when this setter is never called.
            this.text = text;
            return this;
        }

        /**
         * Sets the county.
         *
         * @param county The county of the report. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder county(String county) {
            // Null is allowed and is also the value when this setter is never called.
            this.county = county;
            return this;
        }

        /**
         * Sets the city.
         *
         * @param city The city of the report. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder city(String city) {
            // Null is allowed and is also the value when this setter is never called.
            this.city = city;
            return this;
        }

        /**
         * Sets the state.
         *
         * @param state The state of the report. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder state(String state) {
            // Null is allowed and is also the value when this setter is never called.
            this.state = state;
            return this;
        }

        /**
         * Sets the issue time.
         *
         * @param date The issue time of the report. Default is null.
         * @return This builder's reference for a fluid API.
         * @see Date
         */
        public Builder issueTime(Date date) {
            // The parameter is named date but is stored in issueTime.
            this.issueTime = date;
            return this;
        }

        /**
         * Returns the corresponding local storm report observation created reflecting current
         * builder's internal state.
         *
         * @return the corresponding immutable local storm report observation.
         * @see LocalStormReport
         */
        public LocalStormReport build() {
            // Each call returns a new report built from the builder's current state.
            return new LocalStormReport(this);
        }
    }
}
