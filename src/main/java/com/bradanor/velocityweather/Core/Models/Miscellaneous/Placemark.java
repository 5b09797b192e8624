/*
 * Immutable geocoded place built only through its Builder. builder(coordinate) starts one, chained
 * setters fill the optional parts, and build() copies the builder's current values into a new
 * Placemark. The nested State is Serializable on its own.
 */
package com.bradanor.velocityweather.Core.Models.Miscellaneous;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A named place: a city with its state and country, as geocoding returns it.
 */
public final class Placemark extends APIModel
{
    @NonNull public final LatLng coordinate;
    @Nullable public final String fullName;
    @Nullable public final String city;
    @Nullable public final State state;
    @Nullable public final String country;
    /** Size rank of the place: 1 is the largest. */
    public final int rank;

    /**
     * Private, so the Builder is the only way to create a Placemark. Values are copied here, so
     * later setter calls on the same builder leave an already built Placemark unchanged.
     */
    private Placemark(Builder builder)
    {
        coordinate = builder.coordinate;
        fullName = builder.fullName;
        city = builder.city;
        state = builder.state;
        country = builder.country;
        rank = builder.rank;
    }

    public static Builder builder(@NonNull LatLng coordinate)
    {
        return new Builder(coordinate);
    }

    @NonNull
    @Override
    public String toString()
    {
        // Prefers fullName; otherwise it joins city and State.toString with a comma. For example,
        // city "Tulsa" and state name "Oklahoma" give "Tulsa, Oklahoma".
        return fullName != null ? fullName : city + ", " + state;
    }

    /**
     * A state or province; toString() gives its name.
     */
    public static final class State implements Serializable
    {
        @Nullable public final String name;
        @Nullable public final String shortName;

        public State(@Nullable String name, @Nullable String shortName)
        {
            this.name = name;
            this.shortName = shortName;
        }

        @Nullable
        public String getShortName()
        {
            return shortName;
        }

        @NonNull
        @Override
        public String toString()
        {
            // Falls back to shortName when name is null, and String.valueOf prints "null" when
            // both are missing.
            return name != null ? name : String.valueOf(shortName);
        }
    }

    public static final class Builder
    {
        private final LatLng coordinate;
        private String fullName;
        private String city;
        private State state;
        private String country;
        /**
         * Stays 0 unless rank() is called, and 0 lies below the 1-based ranking described on the
         * field.
         */
        private int rank;

        private Builder(@NonNull LatLng coordinate)
        {
            // The coordinate is the one value every Placemark must have, so it goes through
            // Preconditions.checkNotNull before any setter can run.
            this.coordinate = Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        }

        public Builder fullName(String fullName) { this.fullName = fullName; return this; }

        public Builder city(String city) { this.city = city; return this; }

        public Builder state(State state) { this.state = state; return this; }

        public Builder country(String country) { this.country = country; return this; }

        public Builder rank(int rank) { this.rank = rank; return this; }

        /**
         * Can be called more than once; each call returns a separate Placemark holding the values
         * set so far.
         */
        public Placemark build()
        {
            return new Placemark(this);
        }
    }
}
