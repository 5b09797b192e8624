/*
 * Describes one shear marker on a map: a required coordinate plus tilt, bti, and optional shear,
 * width and source values. A private constructor copies these from a builder obtained through
 * builder(coordinate). A nested Instance type wraps a timestamp string and the UTC Date parsed
 * from it when build() runs.
 */
package com.bradanor.velocityweather.Core.Models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

final public class ShearMarker extends APIModel {

    public final int tilt;
    public final double bti;
    @NonNull
    public final LatLng coordinate;
    @Nullable
    public final DataValue shear;
    @Nullable
    public final DataValue width;
    @Nullable
    public final String source;

    /**
     * Every field is copied from the builder once, so a builder can be changed and built again
     * without touching markers it has already made.
     */
    private ShearMarker(Builder builder) {
        tilt = builder.tilt;
        coordinate = builder.coordinate;
        bti = builder.bti;
        shear = builder.shear;
        width = builder.width;
        source = builder.source;
    }

    public static ShearMarker.Builder builder(@NonNull LatLng coordinate) {
        return new ShearMarker.Builder(coordinate);
    }

    final public static class Instance {

        @NonNull
        public final String timestamp;

        @NonNull
        public final Date timestampDate;

        /**
         * Each thread gets its own formatter because SimpleDateFormat is not safe to share. The
         * 'Z' is a quoted literal, so parsing relies on the GMT zone set below.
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

        private Instance(Builder builder) throws ParseException {
            this.timestamp = builder.timestamp;
            // Parsing happens in build(), so a bad timestamp fails there with ParseException and
            // no Instance is created.
            timestampDate = DATE_FORMAT.get().parse(timestamp);
        }

        public static Builder builder(@NonNull String timestamp) {
            return new Builder(timestamp);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Instance instance = (Instance) o;
            // Only the timestamp string is compared. timestampDate is derived from it, so it never
            // needs its own check.
            return Objects.equals(timestamp, instance.timestamp);
        }

        @Override
        public int hashCode() {

            return Objects.hash(timestamp);
        }

        final public static class Builder {

            private String timestamp;

            private Builder(@NonNull String timestamp) {
                this.timestamp = Preconditions.checkNotNull(timestamp, "timestamp cannot be null");
            }

            public Instance build() throws ParseException {
                return new Instance(this);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShearMarker that = (ShearMarker) o;
        // The primitives are boxed, so bti follows Double.equals: NaN equals NaN, while 0.0 and
        // -0.0 differ.
        return Objects.equals(tilt, that.tilt) &&
                Objects.equals(bti, that.bti) &&
                Objects.equals(coordinate, that.coordinate) &&
                Objects.equals(shear, that.shear) &&
                Objects.equals(source, that.source) &&
                Objects.equals(width, that.width);
    }

    @Override
    public int hashCode() {

        return Objects.hash(tilt, coordinate, bti, shear, source, width);
    }

    final public static class Builder {

        /**
         * Fields that are never set keep Java defaults: tilt 0, bti 0.0, and shear, width and
         * source null.
         */
        private int tilt;

        @NonNull
        private LatLng coordinate;

        private double bti;

        private DataValue shear;

        private DataValue width;

        private String source;

        private Builder(@NonNull LatLng coordinate) {
            // The null check happens only here. coordinate(...) later stores its argument as
            // given.
            this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        }

        public Builder tilt(int tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder coordinate(LatLng coordinate) {
            this.coordinate = coordinate;
            return this;
        }

        public Builder bti(double bti) {
            this.bti = bti;
            return this;
        }

        public Builder shear(DataValue shear) {
            this.shear = shear;
            return this;
        }

        public Builder width(DataValue width) {
            this.width = width;
            return this;
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public ShearMarker build() {
            return new ShearMarker(this);
        }
    }
}
