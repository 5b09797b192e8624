/*
 * Holds one marine zone record as an immutable value: an office id and name, a map coordinate and
 * the zone names. It is made through a chained Builder whose build() passes itself to the private
 * constructor. equals and hashCode cover all four fields with null-aware checks.
 */
package com.bradanor.velocityweather.Core.Models.MarineZone;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

/**
 * Contains information about a marine zone.
 */
@SuppressWarnings("unused")
public final class MarineZone extends APIModel {

    /**
     * The id for the NWS office.
     */
    public final String nwsOfficeId;
    /**
     * The lat/lng of the marine zone.
     */
    public final LatLng coordinate;
    /**
     * The name of the NWS office.
     */
    public final String nwsOfficeName;
    /**
     * The names of the zones.
     */
    public final List<String> zones;

    private MarineZone(Builder builder) {
        nwsOfficeId = builder.nwsOfficeId;
        coordinate = builder.coordinate;
        nwsOfficeName = builder.nwsOfficeName;
        // A null zones list becomes an empty one, so zones is never null. Otherwise the builder's
        // list is wrapped in a read-only view, not copied, so later changes to the list given to
        // zones() still show through.
        zones = builder.zones != null ? Collections.unmodifiableList(builder.zones) : Collections.<String>emptyList();
    }

    public static Builder builder() {
        return new Builder();
    }

    public final static class Builder {

        private String nwsOfficeId;
        private LatLng coordinate;
        private String nwsOfficeName;
        private List<String> zones;

        public Builder nwsOfficeId(String nwsOfficeId) {
            this.nwsOfficeId = nwsOfficeId;
            return this;
        }

        public Builder coordinate(LatLng coordinate) {
            this.coordinate = coordinate;
            return this;
        }

        public Builder nwsOfficeName(String nwsOfficeName) {
            this.nwsOfficeName = nwsOfficeName;
            return this;
        }

        public Builder zones(List<String> zones) {
            this.zones = zones;
            return this;
        }

        /**
         * Each call makes a new MarineZone from the builder's current values. Setters that were
         * never called leave their field null.
         */
        public MarineZone build() {
            return new MarineZone(this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MarineZone that = (MarineZone) o;

        if (nwsOfficeId != null ? !nwsOfficeId.equals(that.nwsOfficeId) : that.nwsOfficeId != null)
            return false;
        if (coordinate != null ? !coordinate.equals(that.coordinate) : that.coordinate != null)
            return false;
        if (nwsOfficeName != null ? !nwsOfficeName.equals(that.nwsOfficeName) : that.nwsOfficeName != null)
            return false;
        // List.equals needs the same names in the same order, so zones that differ only in name
        // order are not equal.
        return zones != null ? zones.equals(that.zones) : that.zones == null;

    }

    @Override
    public int hashCode() {
        int result = nwsOfficeId != null ? nwsOfficeId.hashCode() : 0;
        result = 31 * result + (coordinate != null ? coordinate.hashCode() : 0);
        result = 31 * result + (nwsOfficeName != null ? nwsOfficeName.hashCode() : 0);
        result = 31 * result + (zones != null ? zones.hashCode() : 0);
        return result;
    }
}
