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
 * This class represents a marine observation.
 * All values are immutable.
 * This class supports the Builder pattern.
 */
public final class Buoy extends APIModel {

    /**
     * The coordinate of the buoy.
     */
    @NonNull public final LatLng coordinate;

    /**
     * The identifier of the buoy.
     */
    @NonNull public final String identifier;

    /**
     * The elevation.
     */
    @Nullable public final DataValue elevation;

    /**
     * The name of the buoy.
     */
    @Nullable public final String name;

    /**
     * The pressure.
     */
    @Nullable public final DataValue pressure;

    /**
     * The dew point.
     */
    @Nullable public final DataValue dewPoint;

    /**
     * The wind chill.
     */
    @Nullable public final DataValue windChill;

    /**
     * The heat index.
     */
    @Nullable public final DataValue heatIndex;

    /**
     * The temperature.
     */
    @Nullable public final DataValue temperature;

    /**
     * The relative humidity.
     */
    @Nullable public final DataValue relativeHumidity;

    /**
     * The wind gust.
     */
    @Nullable public final DataValue windGust;

    /**
     * The wind speed.
     */
    @Nullable public final DataValue windSpeed;

    /**
     * The wind direction.
     */
    @Nullable public final DataValue windDirection;

    /**
     * The wave height.
     */
    @Nullable public final DataValue waveHeight;

    /**
     * The dominant wave period.
     */
    @Nullable public final DataValue waveDomPeriod;

    /**
     * The water temperature.
     */
    @Nullable public final DataValue waterTemperature;

    /**
     * The tide.
     */
    @Nullable public final DataValue tide;

    /**
     * The issue time of the data.
     * @see {@code java.util.Date}
     */
    @Nullable public final Date issueTime;

    /**
     * Copies the builder's current values. Changing the builder later does not affect this buoy.
     */
    private Buoy(Builder builder) {
        this.coordinate = builder.coordinate;
        this.identifier = builder.identifier;
        this.elevation = builder.elevation;
        this.name = builder.name;
        this.pressure = builder.pressure;
        this.dewPoint = builder.dewPoint;
        this.windChill = builder.windChill;
        this.heatIndex = builder.heatIndex;
        this.temperature = builder.temperature;
        this.relativeHumidity = builder.relativeHumidity;
        this.windGust = builder.windGust;
        this.windSpeed = builder.windSpeed;
        this.windDirection = builder.windDirection;
        this.waveHeight = builder.waveHeight;
        this.waveDomPeriod = builder.waveDomPeriod;
        this.waterTemperature = builder.waterTemperature;
        this.tide = builder.tide;
        this.issueTime = builder.issueTime;
    }

    /**
     * Get a new builder instance to help create an immutable buoy observation.
     *
     * @param identifier The identifier of the buoy observation.
     * @param coordinate The coordinate of the buoy observation.
     * @return A new builder instance.
     */
    public static Builder builder(@NonNull String identifier, @NonNull LatLng coordinate) {
        // Identifier and coordinate are checked for null here, before any optional value is set.
        return new Builder(identifier, coordinate);
    }

    /**
     * Compares the identity, the location and the listed measurements, field by field.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Buoy buoy = (Buoy) o;
        return Objects.equals(coordinate, buoy.coordinate) &&
                Objects.equals(identifier, buoy.identifier) &&
                Objects.equals(pressure, buoy.pressure) &&
                Objects.equals(dewPoint, buoy.dewPoint) &&
                Objects.equals(temperature, buoy.temperature) &&
                Objects.equals(windDirection, buoy.windDirection) &&
                Objects.equals(windSpeed, buoy.windSpeed) &&
                Objects.equals(waveHeight, buoy.waveHeight) &&
                Objects.equals(waveDomPeriod, buoy.waveDomPeriod) &&
                Objects.equals(waterTemperature, buoy.waterTemperature) &&
                Objects.equals(elevation, buoy.elevation) &&
                Objects.equals(name, buoy.name) &&
                Objects.equals(windChill, buoy.windChill) &&
                Objects.equals(heatIndex, buoy.heatIndex) &&
                Objects.equals(relativeHumidity, buoy.relativeHumidity) &&
                Objects.equals(windGust, buoy.windGust) &&
                Objects.equals(tide, buoy.tide) &&
                Objects.equals(waterTemperature, buoy.waterTemperature);
    }

    /**
     * Combines the identity, the location and the listed measurement fields into one hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                coordinate,
                identifier,
                dewPoint,
                temperature,
                windDirection,
                windSpeed,
                waveHeight,
                waveDomPeriod,
                waterTemperature,
                elevation,
                name,
                pressure,
                heatIndex,
                relativeHumidity,
                windGust,
                tide);
    }

    /**
     * A builder to create an immutable buoy observation.
     * <p> Supply the available parameters and the whole observation will be built.
     * The returned instance is immutable.
     */
    public static final class Builder {

        // The coordinate of the buoy.
        private final LatLng coordinate;

        // The identifier of the buoy.
        private final String identifier;

        // The elevation.
        private DataValue elevation;

        // The name of the buoy.
        private String name;

        // The pressure.
        private DataValue pressure;

        // The dew point.
        private DataValue dewPoint;

        // The wind chill.
        private DataValue windChill;

        // The heat index.
        private DataValue heatIndex;

        // The temperature.
        private DataValue temperature;

        // The relative humidity.
        private DataValue relativeHumidity;

        // The wind gust.
        private DataValue windGust;

        // The wind speed.
        private DataValue windSpeed;

        // The wind direction.
        private DataValue windDirection;

        // The wave height.
        private DataValue waveHeight;

        // The wave dominant period.
        private DataValue waveDomPeriod;

        // The water temperature.
        private DataValue waterTemperature;

        // The tide.
        private DataValue tide;

        // The issue time.
        private Date issueTime;

        // This builder needs identifier and coordinate parameters.
        // First and foremost make sure they are not null.
        private Builder(@NonNull String identifier, @NonNull LatLng coordinate) {
            // These two checks are the only validation. All other values may stay null.
            this.identifier = Preconditions.checkNotNull(identifier, "identifier cannot be null");
            this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        }

        /**
         * Sets the elevation.
         *
         * @param elevation The elevation. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder elevation(DataValue elevation) {
            // Passing null clears a value that was set before.
            this.elevation = elevation;
            return this;
        }

        /**
         * Sets the name of the buoy.
         *
         * @param name The name of the buoy. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder name(String name) {
            // The name is optional and not checked, so an empty string is kept as given.
            this.name = name;
            return this;
        }

        /**
         * Sets the pressure.
         *
         * @param pressure The pressure. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder pressure(DataValue pressure) {
            // Setters may be called in any order. A later call replaces an earlier value.
            this.pressure = pressure;
            return this;
        }

        /**
         * Sets the dew point.
         *
         * @param dewPoint The dew point. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder dewPoint(DataValue dewPoint) {
            // Each setter returns the same builder, so calls can be chained.
            this.dewPoint = dewPoint;
            return this;
        }

        /**
         * Sets the wind chill.
         *
         * @param windChill The wind chill. Default is <code>null</code>.
         * @return This builder's reference for a fluid API.
         */
        public Builder windChill(DataValue windChill) {
            // Null is allowed and is also the value when this setter is never called.
            this.windChill = windChill;
            return this;
        }

        /**
         * Sets the heat index.
         *
         * @param heatIndex The heat index. Default is <code>null</code>.
         * @return This builder's reference for a fluid API.
         */
        public Builder heatIndex(DataValue heatIndex) {
            // Null is allowed and is also the value when this setter is never called.
            this.heatIndex = heatIndex;
            return this;
        }

        /**
         * Sets the temperature.
         *
         * @param temperature The temperature. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder temperature(DataValue temperature) {
            // Null is allowed and is also the value when this setter is never called.
            this.temperature = temperature;
            return this;
        }

        /**
         * Sets the relative humidity.
         *
         * @param relativeHumidity The relative humidity. Default is <code>null</code>.
         * @return This builder's reference for a fluid API.
         */
        public Builder relativeHumidity(DataValue relativeHumidity) {
            // Null is allowed and is also the value when this setter is never called.
            this.relativeHumidity = relativeHumidity;
            return this;
        }

        /**
         * Sets the wind gust.
         *
         * @param windGust The wind gust. Default is <code>null</code>.
         * @return This builder's reference for a fluid API.
         */
        public Builder windGust(DataValue windGust) {
            // Null is allowed and is also the value when this setter is never called.
            this.windGust = windGust;
            return this;
        }

        /**
         * Sets the wind speed.
         *
         * @param windSpeed The wind speed. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder windSpeed(DataValue windSpeed) {
            // Null is allowed and is also the value when this setter is never called.
            this.windSpeed = windSpeed;
            return this;
        }

        /**
         * Sets the wind direction.
         *
         * @param windDirection The wind direction. Default is <code>null</code>.
         * @return This builder's reference for a fluid API.
         */
        public Builder windDirection(DataValue windDirection) {
            // Null is allowed and is also the value when this setter is never called.
            this.windDirection = windDirection;
            return this;
        }

        /**
         * Sets the wave height.
         *
         * @param waveHeight The wave height. Default is <code>null</code>.
         * @return This builder's reference for a fluid API.
         */
        public Builder waveHeight(DataValue waveHeight) {
            // Null is allowed and is also the value when this setter is never called.
            this.waveHeight = waveHeight;
            return this;
        }

        /**
         * Sets the wave dominant period.
         *
         * @param waveDomPeriod The wave dominant period. Default is <code>null</code>.
         * @return This builder's reference for a fluid API.
         */
        public Builder waveDomPeriod(DataValue waveDomPeriod) {
            // Null is allowed and is also the value when this setter is never called.
            this.waveDomPeriod = waveDomPeriod;
            return this;
        }

        /**
         * Sets the water temperature.
         *
         * @param waterTemperature The water temperature. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder waterTemperature(DataValue waterTemperature) {
            // Null is allowed and is also the value when this setter is never called.
            this.waterTemperature = waterTemperature;
            return this;
        }

        /**
         * Sets the tide.
         *
         * @param tide The tide. Default is <code>null</code>.
         * @return This builder's reference for a fluid API.
         */
        public Builder tide(DataValue tide) {
            // Null is allowed and is also the value when this setter is never called.
            this.tide = tide;
            return this;
        }

        /**
         * Sets the issue time.
         *
         * @param issueTime The issue time. Default is null.
         * @return This builder's reference for a fluid API.
         * @see {@code java.util.Date}
         */
        public Builder issueTime(Date issueTime) {
            // The Date reference is stored as given.
            this.issueTime = issueTime;
            return this;
        }

        /**
         * Returns the corresponding buoy observation created reflecting current
         * builder's internal state.
         *
         * @return the corresponding immutable buoy observation.
         * @see Buoy
         */
        public Buoy build() {
            // Each call makes a new buoy, so one builder can produce several observations.
            return new Buoy(this);
        }
    }
}
