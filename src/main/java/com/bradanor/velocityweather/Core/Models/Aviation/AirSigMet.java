/*
 * Holds one advisory as final public fields, filled through the nested Builder. builder(type)
 * fixes the kind, chained setters set the rest, and build copies every builder field into a new
 * AirSigMet. Fields left unset keep the builder defaults: null for strings and values, -1 for
 * hazard type and severity, 2 (Polygon) for geometry, and an empty list for coordinates.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

/**
 * An AIRMET, SIGMET or outlook. type: 0 AIRMET, 1 SIGMET, 2 OUTLOOK; hazardType and hazardSeverity
 * are AirSigMetParser's codes (-1 unknown); geometryType: 0 Point, 1 LineString, 2 Polygon.
 */
public final class AirSigMet extends APIModel {

    public final int type;

    public final String rawText;

    /**
     * The validity bounds are kept as the strings the report gives, not parsed into dates.
     */
    public final String validBegin;

    public final String validEnd;

    public final String regionId;

    public final String regionName;

    public final String icaoId;

    /**
     * Altitude, movement direction and movement speed may be null. Null is the builder default and
     * also what DataValue.build gives for a NaN reading.
     */
    public final DataValue altitudeMin;

    public final DataValue altitudeMax;

    public final String hazardQualifier;

    public final int hazardType;

    public final int hazardSeverity;

    public final DataValue movementDirection;

    public final DataValue movementSpeed;

    public final int geometryType;

    /**
     * The list the builder holds is stored itself, not a copy. Without a coordinates call it is an
     * empty list.
     */
    public final List<LatLng> coordinates;

    /**
     * Only Builder.build creates an instance. Each field is taken from the builder as it stands at
     * that call.
     */
    private AirSigMet(Builder builder) {
        this.type = builder.type;
        this.rawText = builder.rawText;
        this.validBegin = builder.validBegin;
        this.validEnd = builder.validEnd;
        this.regionId = builder.regionId;
        this.regionName = builder.regionName;
        this.icaoId = builder.icaoId;
        this.altitudeMin = builder.altitudeMin;
        this.altitudeMax = builder.altitudeMax;
        this.hazardQualifier = builder.hazardQualifier;
        this.hazardType = builder.hazardType;
        this.hazardSeverity = builder.hazardSeverity;
        this.movementDirection = builder.movementDirection;
        this.movementSpeed = builder.movementSpeed;
        this.geometryType = builder.geometryType;
        this.coordinates = builder.coordinates;
    }

    public static Builder builder(int type) {
        return new Builder(type);
    }

    @Override
    public String toString() {
        // String.valueOf gives "null" when no raw text was set.
        return String.valueOf(rawText);
    }

    /**
     * A builder can be reused: each build returns a new AirSigMet with the current values, so
     * later setter calls do not alter the scalar fields of earlier results.
     */
    public static final class Builder {

        private final int type;
        private String rawText;
        private String validBegin;
        private String validEnd;
        private String regionId;
        private String regionName;
        private String icaoId;
        private DataValue altitudeMin;
        private DataValue altitudeMax;
        private String hazardQualifier;
        /**
         * -1 marks an unknown hazard type or severity until a setter replaces it.
         */
        private int hazardType = -1;
        private int hazardSeverity = -1;
        private DataValue movementDirection;
        private DataValue movementSpeed;
        /**
         * Without a geometryType call, an advisory counts as a Polygon (2).
         */
        private int geometryType = 2;
        /**
         * An empty list rather than null, so a report with no coordinates set can still be
         * iterated without a check.
         */
        private List<LatLng> coordinates = Collections.emptyList();

        private Builder(int type) {
            this.type = type;
        }

        public Builder rawText(String rawText) {
            this.rawText = rawText;
            return this;
        }

        public Builder validBegin(String validBegin) {
            this.validBegin = validBegin;
            return this;
        }

        public Builder validEnd(String validEnd) {
            this.validEnd = validEnd;
            return this;
        }

        public Builder regionId(String regionId) {
            this.regionId = regionId;
            return this;
        }

        public Builder regionName(String regionName) {
            this.regionName = regionName;
            return this;
        }

        public Builder icaoId(String icaoId) {
            this.icaoId = icaoId;
            return this;
        }

        public Builder altitudeMin(DataValue altitudeMin) {
            this.altitudeMin = altitudeMin;
            return this;
        }

        public Builder altitudeMax(DataValue altitudeMax) {
            this.altitudeMax = altitudeMax;
            return this;
        }

        public Builder hazardQualifier(String hazardQualifier) {
            this.hazardQualifier = hazardQualifier;
            return this;
        }

        public Builder hazardType(int hazardType) {
            this.hazardType = hazardType;
            return this;
        }

        public Builder hazardSeverity(int hazardSeverity) {
            this.hazardSeverity = hazardSeverity;
            return this;
        }

        public Builder movementDirection(DataValue movementDirection) {
            this.movementDirection = movementDirection;
            return this;
        }

        public Builder movementSpeed(DataValue movementSpeed) {
            this.movementSpeed = movementSpeed;
            return this;
        }

        public Builder geometryType(int geometryType) {
            this.geometryType = geometryType;
            return this;
        }

        /**
         * The list is kept as passed, so building twice from this builder shares one list.
         */
        public Builder coordinates(@NonNull List<LatLng> coordinates) {
            this.coordinates = coordinates;
            return this;
        }

        public AirSigMet build() {
            return new AirSigMet(this);
        }
    }
}
