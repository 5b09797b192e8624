/*
 * Holds one marine forecast as an immutable value. Callers fill a Builder through chained setters,
 * and build() hands the builder to the private constructor, which copies each field once. Each
 * per-period entry is a ZoneForecast, made the same way through its own Builder and passed in as a
 * list. equals and hashCode cover all eight fields, so forecasts that match field by field,
 * including the same zone forecasts in the same order, behave as one key in maps and sets.
 */
package com.bradanor.velocityweather.Core.Models.MarineZone;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.bradanor.velocityweather.Core.Models.APIModel;

import java.util.Collections;
import java.util.List;

/**
 * A marine forecast
 */
@SuppressWarnings("unused")
public final class MarineForecast extends APIModel {

    @NonNull
    public final String category;
    public final String fileHeader;
    @NonNull
    public final String zoneId;
    @NonNull
    public final String nwsOffice;
    public final String blockHeader;
    public final String text;
    public final String issueTime;
    @NonNull
    @Size(min = 1)
    public final List<ZoneForecast> forecasts;

    private MarineForecast(Builder builder) {
        category = builder.category;
        fileHeader = builder.fileHeader;
        zoneId = builder.zoneId;
        nwsOffice = builder.nwsOffice;
        blockHeader = builder.blockHeader;
        text = builder.text;
        issueTime = builder.issueTime;
        // A null list becomes an empty list, so forecasts is never null. A non-null list is
        // wrapped in a read-only view rather than copied, so changing the field throws
        // UnsupportedOperationException, while later changes to the list given to forecasts()
        // still show here.
        forecasts = builder.forecasts != null ? Collections.unmodifiableList(builder.forecasts) : Collections.<ZoneForecast>emptyList();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * One forecast period, holding the period label and its text. List equality in
     * MarineForecast.equals goes through this equals, so two forecast lists match only when their
     * entries match pairwise, in order.
     */
    public static final class ZoneForecast {

        public final String text;
        public final String period;

        private ZoneForecast(Builder builder) {
            text = builder.text;
            period = builder.period;
        }

        public static Builder builder() {
            return new Builder();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ZoneForecast that = (ZoneForecast) o;

            // A field matches when both sides are null or both are equal strings. A null on one
            // side only means the objects are not equal.
            if (text != null ? !text.equals(that.text) : that.text != null) return false;
            return period != null ? period.equals(that.period) : that.period == null;

        }

        @Override
        public int hashCode() {
            // Folds text and then period with the multiply-by-31 step, counting null as 0. For
            // text "a" (hash 97) and a null period, the result is 31 * 97 + 0 = 3007.
            int result = text != null ? text.hashCode() : 0;
            result = 31 * result + (period != null ? period.hashCode() : 0);
            return result;
        }

        public static final class Builder {

            private String text;
            private String period;

            public Builder text(String text) {
                this.text = text;
                return this;
            }

            public Builder period(String period) {
                this.period = period;
                return this;
            }

            public ZoneForecast build() {
                return new ZoneForecast(this);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MarineForecast that = (MarineForecast) o;

        // Uses the same null-aware comparison per field. The forecasts check delegates to
        // List.equals, which compares the sizes and then each ZoneForecast in order.
        if (category != null ? !category.equals(that.category) : that.category != null)
            return false;
        if (fileHeader != null ? !fileHeader.equals(that.fileHeader) : that.fileHeader != null)
            return false;
        if (zoneId != null ? !zoneId.equals(that.zoneId) : that.zoneId != null) return false;
        if (nwsOffice != null ? !nwsOffice.equals(that.nwsOffice) : that.nwsOffice != null)
            return false;
        if (blockHeader != null ? !blockHeader.equals(that.blockHeader) : that.blockHeader != null)
            return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (forecasts != null ? !forecasts.equals(that.forecasts) : that.forecasts != null)
            return false;
        return issueTime != null ? issueTime.equals(that.issueTime) : that.issueTime == null;

    }

    @Override
    public int hashCode() {
        // Combines the same eight fields that equals checks, each null counting as 0, so equal
        // forecasts always hash alike.
        int result = category != null ? category.hashCode() : 0;
        result = 31 * result + (fileHeader != null ? fileHeader.hashCode() : 0);
        result = 31 * result + (zoneId != null ? zoneId.hashCode() : 0);
        result = 31 * result + (nwsOffice != null ? nwsOffice.hashCode() : 0);
        result = 31 * result + (blockHeader != null ? blockHeader.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (forecasts != null ? forecasts.hashCode() : 0);
        result = 31 * result + (issueTime != null ? issueTime.hashCode() : 0);
        return result;
    }

    /**
     * Setters store values without checks and return this for chaining. Any field never set stays
     * null, and the list given to forecasts() is kept by reference until build() wraps it.
     */
    @SuppressWarnings("unused")
    public static final class Builder {

        private String category;
        private String fileHeader;
        private String zoneId;
        private String nwsOffice;
        private String blockHeader;
        private String text;
        private List<ZoneForecast> forecasts;
        private String issueTime;

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder fileHeader(String fileHeader) {
            this.fileHeader = fileHeader;
            return this;
        }

        public Builder zoneId(String zoneId) {
            this.zoneId = zoneId;
            return this;
        }

        public Builder nwsOffice(String nwsOffice) {
            this.nwsOffice = nwsOffice;
            return this;
        }

        public Builder blockHeader(String blockHeader) {
            this.blockHeader = blockHeader;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder forecasts(List<ZoneForecast> forecasts) {
            this.forecasts = forecasts;
            return this;
        }

        public Builder issueTime(String issueTime) {
            this.issueTime = issueTime;
            return this;
        }

        public MarineForecast build() {
            return new MarineForecast(this);
        }
    }
}
