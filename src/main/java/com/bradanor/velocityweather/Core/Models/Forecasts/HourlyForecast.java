/*
 * Holds the forecast for a single hour as an immutable value: a required temperature, a daylight
 * flag and optional readings for time, wind, cloud, humidity, precipitation probability and
 * pressure. Instances are made only through the nested Builder, which takes the temperature up
 * front and collects the rest through chained setters before build copies them into final fields.
 * equals and hashCode both cover all sixteen fields, so two hourly forecasts are equal only when
 * every reading matches, with null counting as equal to null.
 */
package com.bradanor.velocityweather.Core.Models.Forecasts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Date;
import java.util.Objects;

public class HourlyForecast extends APIModel {
	@NonNull public final DataValue temperature;
	/**
	 * A primitive, so a builder that never calls daylight(...) yields false rather than an unknown
	 * value.
	 */
	public final boolean daylight;
	@Nullable public final Date validBegin;
	@Nullable public final DataValue dewPoint;
	@Nullable public final DataValue heatIndex;
	@Nullable public final DataValue windChill;
	@Nullable public final String cloudCoverText;
	@Nullable public final DataValue cloudCoverValue;
	@Nullable public final String weatherCodeText;
	@Nullable public final String weatherCodeValue;
	@Nullable public final DataValue relativeHumidity;
	@Nullable public final DataValue precipitationProbability;
	@Nullable public final DataValue windSpeed;
	@Nullable public final DataValue windDirection;
	@Nullable public final DataValue windGust;
	@Nullable public final DataValue pressure;

	/**
	 * Private, so instances come only from Builder.build; validBegin keeps the same Date reference
	 * the builder holds, not a copy.
	 */
	private HourlyForecast(Builder builder) {
		daylight = builder.daylight;
		validBegin = builder.validBegin;
		temperature = builder.temperature;
		dewPoint = builder.dewPoint;
		heatIndex = builder.heatIndex;
		windChill = builder.windChill;
		cloudCoverText = builder.cloudCoverText;
		cloudCoverValue = builder.cloudCoverValue;
		weatherCodeText = builder.weatherCodeText;
		weatherCodeValue = builder.weatherCodeValue;
		relativeHumidity = builder.relativeHumidity;
		precipitationProbability = builder.precipitationProbability;
		windSpeed = builder.windSpeed;
		windDirection = builder.windDirection;
		windGust = builder.windGust;
		pressure = builder.pressure;
	}

	/**
	 * Shorthand for new Builder(temperature), so the required temperature is checked here, before
	 * any optional setter runs.
	 */
	public static Builder builder(@NonNull DataValue temperature) {
		return new Builder(temperature);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// This class is not final, so comparing exact classes makes a subclass instance never
		// equal a plain HourlyForecast, even when every field matches.
		if (o == null || getClass() != o.getClass()) return false;
		HourlyForecast that = (HourlyForecast) o;
		// Objects.equals boxes both daylight values before comparing them; windGust and
		// windDirection are checked in a different order than in hashCode, which does not change
		// the result.
		return Objects.equals(daylight, that.daylight) &&
				Objects.equals(validBegin, that.validBegin) &&
				Objects.equals(temperature, that.temperature) &&
				Objects.equals(dewPoint, that.dewPoint) &&
				Objects.equals(heatIndex, that.heatIndex) &&
				Objects.equals(windChill, that.windChill) &&
				Objects.equals(cloudCoverText, that.cloudCoverText) &&
				Objects.equals(cloudCoverValue, that.cloudCoverValue) &&
				Objects.equals(weatherCodeText, that.weatherCodeText) &&
				Objects.equals(weatherCodeValue, that.weatherCodeValue) &&
				Objects.equals(relativeHumidity, that.relativeHumidity) &&
				Objects.equals(precipitationProbability, that.precipitationProbability) &&
				Objects.equals(windSpeed, that.windSpeed) &&
				Objects.equals(windGust, that.windGust) &&
				Objects.equals(windDirection, that.windDirection) &&
				Objects.equals(pressure, that.pressure);
	}

	@Override
	public int hashCode() {
		// Must cover the same fields as equals; a field added to one but not the other would let
		// equal objects hash differently. Unset optional fields are null and count as 0.
		return Objects.hash(
				daylight,
				validBegin,
				temperature,
				dewPoint,
				heatIndex,
				windChill,
				cloudCoverText,
				cloudCoverValue,
				weatherCodeText,
				weatherCodeValue,
				relativeHumidity,
				precipitationProbability,
				windSpeed,
				windDirection,
				windGust,
				pressure);
	}

	/**
	 * Mutable and reusable: each setter overwrites any earlier value, including with null, and
	 * returns this for chaining.
	 */
	public static final class Builder {
		@NonNull private DataValue temperature;
		private boolean daylight;
		private Date validBegin;
		private DataValue dewPoint;
		private DataValue heatIndex;
		private DataValue windChill;
		private String cloudCoverText;
		private DataValue cloudCoverValue;
		private String weatherCodeText;
		private String weatherCodeValue;
		private DataValue relativeHumidity;
		private DataValue precipitationProbability;
		private DataValue windSpeed;
		private DataValue windDirection;
		private DataValue windGust;
		private DataValue pressure;

		public Builder(@NonNull DataValue temperature) {
			// The temperature is stored as returned by Preconditions.checkNotNull, which gets a
			// message naming the argument.
			this.temperature = Preconditions.checkNotNull(temperature, "temperature cannot be null");
		}

		public Builder daylight(boolean val) {
			daylight = val;
			return this;
		}

		public Builder validBegin(Date val) {
			validBegin = val;
			return this;
		}

		public Builder dewPoint(DataValue val) {
			dewPoint = val;
			return this;
		}

		public Builder heatIndex(DataValue val) {
			heatIndex = val;
			return this;
		}

		public Builder windChill(DataValue val) {
			windChill = val;
			return this;
		}

		public Builder cloudCoverText(String val) {
			cloudCoverText = val;
			return this;
		}

		public Builder cloudCoverValue(DataValue val) {
			cloudCoverValue = val;
			return this;
		}

		public Builder weatherCodeText(String val) {
			weatherCodeText = val;
			return this;
		}

		public Builder weatherCodeValue(String val) {
			weatherCodeValue = val;
			return this;
		}

		public Builder relativeHumidity(DataValue val) {
			relativeHumidity = val;
			return this;
		}

		public Builder precipitationProbability(DataValue val) {
			precipitationProbability = val;
			return this;
		}

		public Builder windSpeed(DataValue val) {
			windSpeed = val;
			return this;
		}

		public Builder windDirection(DataValue val) {
			windDirection = val;
			return this;
		}

		public Builder windGust(DataValue val) {
			windGust = val;
			return this;
		}

		public Builder pressure(DataValue val) {
			pressure = val;
			return this;
		}

		/**
		 * Each call returns a new HourlyForecast from the builder's current values, so the builder
		 * can be changed and built again without affecting earlier results.
		 */
		public HourlyForecast build() {
			return new HourlyForecast(this);
		}
	}
}
