package com.bradanor.velocityweather.Core.Models.Observation;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Station;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

/**
 * This class represents an aviation observation.
 * All values are immutable.
 * This class supports the Builder pattern.
 */
public final class Condition extends APIModel {

    /**
     * The temperature of the condition.
     */
    @NonNull public final DataValue temperature;

    /**
     * A boolean indicating daylight.
     */
    public final boolean daylight;

    /**
     * The raw metar string.
     */
    @Nullable public final String rawMetar;

    /**
     * The issue time string.
     */
    @Nullable public final String issueTime;

    /**
     * The weather code text.
     */
    @Nullable public final String weatherCodeText;

    /**
     * The weather code value.
     */
    @Nullable public final String weatherCodeValue;

    /**
     * The visibility.
     */
    @Nullable public final DataValue visibility;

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
     * The flight category.
     */
    @FlightCategory public final int flightCategory;

    /**
     * The heat index.
     */
    @Nullable public final DataValue heatIndex;

    /**
     * The cloud cover text.
     */
    @Nullable public final String cloudCoverText;

    /**
     * The cloud cover.
     */
    @Nullable public final DataValue cloudCover;

    /**
     * The cloud ceiling.
     */
    @Nullable public final DataValue cloudCeiling;

    /**
     * The relative humidity.
     */
    @Nullable public final DataValue relativeHumidity;

    /**
     * The wind speed.
     */
    @Nullable public final DataValue windSpeed;

    /**
     * The wind direction.
     */
    @Nullable public final DataValue windDirection;

    /**
     * The wind gust.
     */
    @Nullable public final DataValue windGust;

    /**
     * The station.
     */
    @Nullable public final Station station;

    /**
     * Copies the builder's current state. Later builder changes do not affect this condition.
     */
    private Condition(Builder builder) {
        this.daylight = builder.daylight;
        this.rawMetar = builder.rawMetar;
        this.issueTime = builder.issueTime;
        this.weatherCodeText = builder.weatherCodeText;
        this.weatherCodeValue = builder.weatherCodeValue;
        this.visibility = builder.visibility;
        this.pressure = builder.pressure;
        this.temperature = builder.temperature;
        this.dewPoint = builder.dewPoint;
        this.windChill = builder.windChill;
        // An int field defaults to 0, which is VFR, so an unset category reads as VFR.
        this.flightCategory = builder.flightCategory;
        this.heatIndex = builder.heatIndex;
        this.cloudCoverText = builder.cloudCoverText;
        this.cloudCover = builder.cloudCover;
        this.cloudCeiling = builder.cloudCeiling;
        this.relativeHumidity = builder.relativeHumidity;
        this.windSpeed = builder.windSpeed;
        this.windDirection = builder.windDirection;
        this.windGust = builder.windGust;
        this.station = builder.station;
    }

    /**
     * Get a new builder instance to help create an immutable aviation observation.
     *
     * @param temperature The temperature of the aviation observation.
     * @return A new builder instance.
     */
    public static Builder builder(@NonNull DataValue temperature) {
        // Temperature is the only required value. It is checked for null in the Builder
        // constructor.
        return new Builder(temperature);
    }

    /**
     * Combines the listed fields, including the primitive daylight and flightCategory values,
     * which are boxed for hashing.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                temperature,
                weatherCodeText,
                weatherCodeValue,
                windChill,
                windDirection,
                windGust,
                windSpeed,
                station,
                rawMetar,
                cloudCeiling,
                cloudCover,
                cloudCoverText,
                heatIndex,
                dewPoint,
                relativeHumidity,
                flightCategory,
                issueTime,
                visibility,
                pressure,
                daylight);
    }

    /**
     * Compares the listed fields one by one. Primitives are boxed before comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Condition condition = (Condition) o;
        return Objects.equals(temperature, condition.temperature) &&
                Objects.equals(weatherCodeText, condition.weatherCodeText) &&
                Objects.equals(weatherCodeValue, condition.weatherCodeValue) &&
                Objects.equals(windChill, condition.windChill) &&
                Objects.equals(windDirection, condition.windDirection) &&
                Objects.equals(windGust, condition.windGust) &&
                Objects.equals(windSpeed, condition.windSpeed) &&
                Objects.equals(station, condition.station) &&
                Objects.equals(rawMetar, condition.rawMetar) &&
                Objects.equals(cloudCeiling, condition.cloudCeiling) &&
                Objects.equals(cloudCover, condition.cloudCover) &&
                Objects.equals(cloudCoverText, condition.cloudCoverText) &&
                Objects.equals(heatIndex, condition.heatIndex) &&
                Objects.equals(dewPoint, condition.dewPoint) &&
                Objects.equals(relativeHumidity, condition.relativeHumidity) &&
                Objects.equals(flightCategory, condition.flightCategory) &&
                Objects.equals(issueTime, condition.issueTime) &&
                Objects.equals(visibility, condition.visibility) &&
                Objects.equals(pressure, condition.pressure) &&
                Objects.equals(daylight, condition.daylight);
    }

    /**
     * A builder to create an immutable aviation observation.
     * <p> Supply the available parameters and the whole observation will be built.
     * The returned instance is immutable.
     */
    public static final class Builder {

        // The temperature of the condition.
        private final DataValue temperature;

        // A boolean indicating daylight.
        private boolean daylight;

        // The raw metar string.
        private String rawMetar;

        // The issue time string.
        private String issueTime;

        // The weather code text.
        private String weatherCodeText;

        // The weather code value.
        private String weatherCodeValue;

        // The visibility.
        private DataValue visibility;

        // The pressure.
        private DataValue pressure;

        // The dew point.
        private DataValue dewPoint;

        // The wind chill.
        private DataValue windChill;

        // The flight category.
        @FlightCategory private int flightCategory;

        // The heat index.
        private DataValue heatIndex;

        // The cloud cover text.
        private String cloudCoverText;

        // The cloud cover.
        private DataValue cloudCover;

        // The cloud ceiling.
        private DataValue cloudCeiling;

        // The relative humidity.
        private DataValue relativeHumidity;

        // The wind speed.
        private DataValue windSpeed;

        // The wind direction.
        private DataValue windDirection;

        // The wind gust.
        private DataValue windGust;

        // The station.
        private Station station;

        // This builder needs temperature parameter.
        // First and foremost make sure it is not null.
        private Builder(@NonNull DataValue temperature) {
            // This is the only validation. Every other field may stay null, false or 0.
            this.temperature = Preconditions.checkNotNull(temperature, "temperature cannot be null");
        }

        /**
         * Sets daylight.
         *
         * @param daylight A boolean indicating daylight of the aviation observation.
         *                 Default is <code>false</code>.
         * @return This builder's reference for a fluid API.
         */
        public Builder daylight(boolean daylight) {
            // A boolean field defaults to false, so an unset daylight reads as no daylight.
            this.daylight = daylight;
            return this;
        }

        /**
         * Sets the raw metar.
         *
         * @param rawMetar The raw metar. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder rawMetar(String rawMetar) {
            // The METAR text is stored as given and is not parsed here.
            this.rawMetar = rawMetar;
            return this;
        }

        /**
         * Sets the issue time.
         *
         * @param issueTime The issue time. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder issueTime(String issueTime) {
            // The issue time is kept as a raw string, not converted to a Date.
            this.issueTime = issueTime;
            return this;
        }

        /**
         * Sets the weather code text.
         *
         * @param weatherCodeText The weather code text. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder weatherCodeText(String weatherCodeText) {
            // Stored as given. It is not checked against the weather code value.
            this.weatherCodeText = weatherCodeText;
            return this;
        }

        /**
         * Sets the weather code value.
         *
         * @param weatherCodeValue The weather code value. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder weatherCodeValue(String weatherCodeValue) {
            // The value is kept as a string even when it looks numeric.
            this.weatherCodeValue = weatherCodeValue;
            return this;
        }

        /**
         * Sets the visibility.
         *
         * @param visibility The visibility. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder visibility(DataValue visibility) {
            // Null is allowed and is also the value when this setter is never called.
            this.visibility = visibility;
            return this;
        }

        /**
         * Sets the pressure.
         *
         * @param pressure The pressure. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder pressure(DataValue pressure) {
            // Null is allowed and is also the value when this setter is never called.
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
            // Null is allowed and is also the value when this setter is never called.
            this.dewPoint = dewPoint;
            return this;
        }

        /**
         * Sets the wind chill.
         *
         * @param windChill The wind chill. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder windChill(DataValue windChill) {
            // Null is allowed and is also the value when this setter is never called.
            this.windChill = windChill;
            return this;
        }

        /**
         * Sets the flight category.
         *
         * @param flightCategory The flight category. Default is {@link Condition#VFR}.
         * @return This builder's reference for a fluid API.
         * @see Condition#flightCategory
         */
        public Builder flightCategory(@FlightCategory int flightCategory) {
            // The annotation limits callers to VFR, MVFR, IFR or LIFR, but only through lint. Any
            // int passes at run time.
            this.flightCategory = flightCategory;
            return this;
        }

        /**
         * Sets the heat index.
         *
         * @param heatIndex The heat index. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder heatIndex(DataValue heatIndex) {
            // Null is allowed and is also the value when this setter is never called.
            this.heatIndex = heatIndex;
            return this;
        }

        /**
         * Sets the cloud cover text.
         *
         * @param cloudCoverText The cloud cover text. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder cloudCoverText(String cloudCoverText) {
            // Stored independently of cloudCover. Nothing keeps the two consistent.
            this.cloudCoverText = cloudCoverText;
            return this;
        }

        /**
         * Sets the cloud cover.
         *
         * @param cloudCover The cloud cover. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder cloudCover(DataValue cloudCover) {
            // Null is allowed and is also the value when this setter is never called.
            this.cloudCover = cloudCover;
            return this;
        }

        /**
         * Sets the cloud cover ceiling.
         *
         * @param cloudCeiling The cloud cover ceiling. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder cloudCeiling(DataValue cloudCeiling) {
            // Null is allowed and is also the value when this setter is never called.
            this.cloudCeiling = cloudCeiling;
            return this;
        }

        /**
         * Sets the relative humidity.
         *
         * @param relativeHumidity The relative humidity. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder relativeHumidity(DataValue relativeHumidity) {
            // Null is allowed and is also the value when this setter is never called.
            this.relativeHumidity = relativeHumidity;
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
         * @param windDirection The wind direction. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder windDirection(DataValue windDirection) {
            // Null is allowed and is also the value when this setter is never called.
            this.windDirection = windDirection;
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
         * Sets the station.
         *
         * @param station The station. Default is null.
         * @return This builder's reference for a fluid API.
         */
        public Builder station(Station station) {
            // The station reference is stored as given.
            this.station = station;
            return this;
        }

        /**
         * Returns the corresponding aviation observation created reflecting current
         * builder's internal state.
         *
         * @return The corresponding immutable aviation observation.
         * @see Condition
         */
        public Condition build() {
            // Each call returns a new condition that reflects the builder at that moment.
            return new Condition(this);
        }

    }

    /**
     * VFR flight category flag.
     * This aviation observation is indicating visual flight rules.
     */
    public static final int VFR = 0;

    /**
     * MVFR flight category flag.
     * This aviation observation is indicating marginal visual flight rules.
     */
    public static final int MVFR = 1;

    /**
     * IFR flight category flag.
     * This aviation observation is indicating instrument flight rules.
     */
    public static final int IFR = 2;

    /**
     * LIFR flight category flag.
     * This aviation observation is indicating low instrument flight rules.
     */
    public static final int LIFR = 3;

    /**
     * The annotation has source retention, so these values are checked only at compile time and
     * are not kept at run time.
     */
    @IntDef ({ VFR, MVFR, IFR, LIFR })
    @Retention(RetentionPolicy.SOURCE)
    public @interface FlightCategory {}
}
