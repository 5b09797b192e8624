/*
 * Holds one day's forecast as immutable values: required minimum and maximum temperatures, an
 * optional summary string, and optional nested daytime and nighttime Forecast objects that each
 * carry their own detailed readings. Every instance is made through a Builder, which takes the
 * required values up front, collects optional ones through chained setters and copies them into
 * final fields when build is called. The nested Forecast follows the same pattern with its own
 * Builder, where only temperature is required. DailyForecast defines value equality over its five
 * fields, while Forecast keeps the identity equality it inherits from Object.
 */
package com.bradanor.velocityweather.Core.Models.Forecasts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Date;
import java.util.Objects;

public final class DailyForecast extends APIModel {
	@Nullable public final String description;
	@Nullable public final Forecast nighttimeForecast;
	@Nullable public final Forecast daytimeForecast;
	@NonNull public final DataValue temperatureMin;
	@NonNull public final DataValue temperatureMax;

	/**
	 * Private, so instances come only from Builder.build; it copies the builder's current field
	 * values, so later setter calls on the same builder do not change an object already built.
	 */
	private DailyForecast(Builder builder) {
		description = builder.description;
		nighttimeForecast = builder.nighttimeForecast;
		daytimeForecast = builder.daytimeForecast;
		temperatureMin = builder.temperatureMin;
		temperatureMax = builder.temperatureMax;
	}

	/**
	 * Shorthand for new Builder(temperatureMin, temperatureMax), so the two required temperatures
	 * are checked here, before any optional setter runs, rather than at build time.
	 */
	public static Builder builder(@NonNull DataValue temperatureMin,
								  @NonNull DataValue temperatureMax) {
		return new Builder(temperatureMin, temperatureMax);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The class is final, so matching classes here simply means o is another DailyForecast;
		// any other type returns false.
		if (o == null || getClass() != o.getClass()) return false;
		DailyForecast that = (DailyForecast) o;
		// The nested forecasts are compared with Forecast's inherited Object.equals, so two days
		// match only when they hold the very same Forecast instances or both hold null, even if
		// two separate Forecasts carry identical readings.
		return Objects.equals(temperatureMax, that.temperatureMax) &&
				Objects.equals(temperatureMin, that.temperatureMin) &&
				Objects.equals(nighttimeForecast, that.nighttimeForecast) &&
				Objects.equals(daytimeForecast, that.daytimeForecast) &&
				Objects.equals(description, that.description);
	}

	@Override
	public int hashCode() {
		// Hashes the same five fields that equals compares, keeping equal objects at equal hash
		// codes; Objects.hash counts a null field as 0, so unset optional fields are fine.
		return Objects.hash(
				temperatureMax,
				temperatureMin,
				nighttimeForecast,
				daytimeForecast,
				description);
	}

	/**
	 * Mutable and reusable: each setter overwrites any earlier value and returns this for
	 * chaining, and build can be called more than once to get separate objects from whatever the
	 * builder holds at that moment.
	 */
	public static final class Builder {
		@NonNull private DataValue temperatureMin;
		@NonNull private DataValue temperatureMax;
		private String description;
		private Forecast nighttimeForecast;
		private Forecast daytimeForecast;

		public Builder(@NonNull DataValue temperatureMin,
					   @NonNull DataValue temperatureMax) {
			// Each required value is passed through Preconditions.checkNotNull with a message
			// naming the argument, and the value it returns is what gets stored.
			this.temperatureMin = Preconditions.checkNotNull(temperatureMin, "temperatureMin cannot be null");
			this.temperatureMax = Preconditions.checkNotNull(temperatureMax, "temperatureMax cannot be null");
		}

		/**
		 * The optional setters store exactly what they receive, so passing null clears a value set
		 * earlier.
		 */
		public Builder description(String val) {
			description = val;
			return this;
		}

		public Builder nighttimeForecast(Forecast val) {
			nighttimeForecast = val;
			return this;
		}

		public Builder daytimeForecast(Forecast val) {
			daytimeForecast = val;
			return this;
		}

		public DailyForecast build() {
			return new DailyForecast(this);
		}
	}
	
	/**
	 * Detailed readings for one part of a day; only temperature is required and every other field
	 * stays null unless its setter is called. Unlike the outer class it does not extend APIModel
	 * and does not override equals or hashCode.
	 */
	public static class Forecast {
		@NonNull public final DataValue temperature;
		@Nullable public final String description;
		@Nullable public final Date validBegin;
		@Nullable public final Date validEnd;
		@Nullable public final DataValue dewPoint;
		@Nullable public final DataValue heatIndex;
		@Nullable public final DataValue windChill;
		@Nullable public final String cloudCoverText;
		@Nullable public final DataValue cloudCoverValue;
		@Nullable public final String weatherCodeText;
		@Nullable public final String weatherCodeValue;
		@Nullable public final DataValue relativeHumidity;
		@Nullable public final DataValue precipitationProbability;
		@Nullable public final DataValue precipitationSnow;
		@Nullable public final DataValue precipitationLiquid;
		@Nullable public final DataValue windSpeed;
		@Nullable public final DataValue windDirection;
		@Nullable public final DataValue windGust;
		@Nullable public final DataValue pressure;
		@Nullable public final DataValue pressureMax;
		@Nullable public final DataValue pressureMin;
		public final String text;

		/**
		 * Copies field by field from the builder; the Date values are kept as the same references
		 * the builder holds, not copies.
		 */
		private Forecast(Builder builder) {
			description = builder.description;
			validBegin = builder.validBegin;
			validEnd = builder.validEnd;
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
			precipitationSnow = builder.precipitationSnow;
			precipitationLiquid = builder.precipitationLiquid;
			windSpeed = builder.windSpeed;
			windDirection = builder.windDirection;
			windGust = builder.windGust;
			pressure = builder.pressure;
			pressureMax = builder.pressureMax;
			pressureMin = builder.pressureMin;
			text = builder.text;
		}
		
		public static Builder builder(@NonNull DataValue temperature) {
			return new Builder(temperature);
		}

		/**
		 * Same rules as the outer builder: temperature is required in the constructor, every
		 * optional setter returns this, and the last call to a setter wins.
		 */
		public static final class Builder {
			@NonNull private DataValue temperature;
			private String description;
			private Date validBegin;
			private Date validEnd;
			private DataValue dewPoint;
			private DataValue heatIndex;
			private DataValue windChill;
			private String cloudCoverText;
			private DataValue cloudCoverValue;
			private String weatherCodeText;
			private String weatherCodeValue;
			private DataValue relativeHumidity;
			private DataValue precipitationProbability;
			private DataValue precipitationSnow;
			private DataValue precipitationLiquid;
			private DataValue windSpeed;
			private DataValue windDirection;
			private DataValue windGust;
			private DataValue pressure;
			private DataValue pressureMax;
			private DataValue pressureMin;
			private String text;

			/**
			 * The temperature is stored as returned by Preconditions.checkNotNull, which gets a
			 * message naming the argument.
			 */
			public Builder(@NonNull DataValue temperature) {
				this.temperature = Preconditions.checkNotNull(temperature, "temperature cannot be null");
			}

			public Builder description(String val) {
				description = val;
				return this;
			}

			public Builder validBegin(Date val) {
				validBegin = val;
				return this;
			}

			public Builder validEnd(Date val) {
				validEnd = val;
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

			public Builder precipitationSnow(DataValue val) {
				precipitationSnow = val;
				return this;
			}

			public Builder precipitationLiquid(DataValue val) {
				precipitationLiquid = val;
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

			public Builder pressureMax(DataValue val) {
				pressureMax = val;
				return this;
			}

			public Builder pressureMin(DataValue val) {
				pressureMin = val;
				return this;
			}

			public Builder text(String val) {
				text = val;
				return this;
			}

			/**
			 * Each call returns a new Forecast built from the builder's current values, so one
			 * builder can produce several forecasts that differ only in what was set between
			 * calls.
			 */
			public Forecast build() {
				return new Forecast(this);
			}
		}
	}
}
