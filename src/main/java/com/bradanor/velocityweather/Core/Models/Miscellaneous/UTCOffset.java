package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;
import java.util.TimeZone;

/**
 * Contains information about the UTC offset.
 */
@SuppressWarnings("unused")
public final class UTCOffset extends APIModel {

    /**
     * The applicable time zone for the UTC offset.
     */
    @NonNull
    public final TimeZone timeZone;
    /**
     * The current UTC offset.
     */
    @NonNull
    public final String utcOffset;
    /**
     * The time zone abbreviation. i.e. EST, AEST, etc.
     */
    @NonNull
    public final String timeZoneAbbreviation;
    /**
     * The world tz database id. i.e. America/Chicago.
     */
    @NonNull
    public final String zoneInfoName;
    /**
     * Whether or not daylight savings time is in effect.
     */
    public final boolean isDst;

    /**
     * Constructor.
     *
     * @param timeZone The applicable time zone for the UTC offset.
     * @param utcOffset The UTC offset.
     * @param isDst Whether daylight savings time is in effect.
     * @param timeZoneAbbreviation The abbreviated name of the time zone.
     */
    public UTCOffset(@NonNull TimeZone timeZone, @NonNull String utcOffset, boolean isDst, @NonNull String timeZoneAbbreviation) {
        this.timeZone = Preconditions.checkNotNull(timeZone, "timeZone cannot be null");
        this.utcOffset = Preconditions.checkNotNull(utcOffset, "utcOffset cannot be null");
        // The failure message names zoneInfoName, but the value checked is the abbreviation.
        this.timeZoneAbbreviation = Preconditions.checkNotNull(timeZoneAbbreviation, "zoneInfoName cannot be null");
        // Derived from the time zone rather than passed in, so it always agrees with timeZone's
        // ID, for example "America/Chicago".
        this.zoneInfoName = timeZone.getID();
        this.isDst = isDst;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final UTCOffset utcOffset1 = (UTCOffset) o;
        // The timeZone object itself is not compared; only its ID, through zoneInfoName, takes
        // part. The hash uses the same four values.
        return !(!Objects.equals(timeZoneAbbreviation, utcOffset1.timeZoneAbbreviation)
                || !Objects.equals(zoneInfoName, utcOffset1.zoneInfoName)
                || !Objects.equals(utcOffset, utcOffset1.utcOffset)
                || !Objects.equals(isDst, utcOffset1.isDst));
    }

    @Override
    public int hashCode() {
        return Objects.hash(timeZoneAbbreviation, zoneInfoName, utcOffset, isDst);
    }
}
