/*
 * Winds and temperatures aloft for one station: an identifier, position and issue time, plus Level
 * entries that each pair an altitude with an optional wind direction, wind speed and temperature
 * as DataValue. The outer object and each of its levels are immutable after construction.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

/**
 * Winds and temperatures aloft at one station: {"id", "coordinates", "issuetime",
 * "levels": [{"altitude", "wind_direction", "wind_speed", "temperature"}, ...]}.
 */
public final class WindsAndTemperatures extends APIModel {

    /**
     * The wind and temperature at one altitude.
     */
    public static final class Level {

        @NonNull
        public final DataValue altitude;

        @Nullable
        public final DataValue windDirection;

        @Nullable
        public final DataValue windSpeed;

        @Nullable
        public final DataValue temperature;

        /**
         * Only altitude is required on every level. A missing wind or temperature reading stays
         * null rather than becoming zero.
         */
        public Level(@NonNull DataValue altitude, @Nullable DataValue windDirection,
                     @Nullable DataValue windSpeed, @Nullable DataValue temperature) {
            this.altitude = altitude;
            this.windDirection = windDirection;
            this.windSpeed = windSpeed;
            this.temperature = temperature;
        }
    }

    @NonNull
    public final String identifier;

    @NonNull
    public final LatLng coordinate;

    @Nullable
    public final Date issueTime;

    /**
     * From the lowest altitude up.
     */
    @NonNull
    public final List<Level> levels;

    /**
     * Keeps the caller's levels list reference. The lowest-first order described on the field
     * therefore holds only if the list was built in that order.
     */
    public WindsAndTemperatures(String identifier, LatLng coordinate, Date issueTime, List<Level> levels) {
        this.identifier = identifier;
        this.coordinate = coordinate;
        this.issueTime = issueTime;
        this.levels = levels;
    }

    @Override
    public String toString() {
        return identifier;
    }
}
