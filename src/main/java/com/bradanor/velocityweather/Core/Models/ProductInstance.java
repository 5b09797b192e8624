/*
 * Holds one product instance as two timestamp strings plus a parsed Date for the time. It can be
 * built from strings, which are parsed, or from Dates, which are formatted, and both paths use the
 * same per-thread UTC format.
 */
package com.bradanor.velocityweather.Core.Models;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.Preconditions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Data wrapper for individual product instances
 */

public final class ProductInstance extends APIModel {

    /**
     * The product instance time
     */
    @NonNull
    public final String time;
    /**
     * When the product instance was created
     */
    @NonNull
    public final String created;

    /**
     * SimpleDateFormat keeps mutable parse state, so each thread gets its own copy. The trailing
     * 'Z' in the pattern is only a literal, which is why the zone is set to GMT explicitly.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT
            = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createDateFormat();
        }

        protected SimpleDateFormat createDateFormat() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return dateFormat;
        }
    };

    @NonNull
    public final Date date;

    /**
     * Constructor for {@link ProductInstance}
     *
     * @param time The product instance time
     * @param created When the product instance was created
     *
     * @exception ParseException if {@code time} cannot be parsed
     */
    public ProductInstance(@NonNull String time, @NonNull String created) throws ParseException {
        this.time = Preconditions.checkNotNull(time, "time cannot be null");
        this.created = Preconditions.checkNotNull(created, "created cannot be null");
        // Only time is parsed. created is kept exactly as given and is never checked against the
        // format.
        date = DATE_FORMAT.get().parse(time);
    }

    public ProductInstance(@NonNull Date time, @NonNull Date created) {
        Preconditions.checkNotNull(time, "time cannot be null");
        Preconditions.checkNotNull(created, "created cannot be null");
        date = time;
        // The pattern has no fractional seconds, so milliseconds are dropped from the strings.
        // date keeps the Date as passed, so two instances made from Dates that differ only in
        // milliseconds are still unequal.
        this.time = DATE_FORMAT.get().format(time);
        this.created = DATE_FORMAT.get().format(created);
    }

    @Override
    public String toString() {
        return "ProductInstance{" +
                time + ", " + created +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductInstance that = (ProductInstance) o;
        // All three fields are compared, so matching strings with different Dates are not equal.
        return Objects.equals(time, that.time) &&
                Objects.equals(date, that.date) &&
                Objects.equals(created, that.created);
    }

    @Override
    public int hashCode() {

        return Objects.hash(time, date, created);
    }
}
