/*
 * A point query for a directional reading made of an optional cardinal label, an integer direction
 * and an optional magnitude. The convenience constructors fill the missing parts with null or 0.
 * getDescription picks the richest format the present parts allow, down to the bare product code.
 */
package com.bradanor.velocityweather.Core.Models.PointQuery;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;

import java.util.Locale;
import java.util.Objects;

public final class VectorPointQuery extends PointQuery {

    @Nullable
    public final String cardinalDirection;

    /**
     * A primitive; the magnitude-only constructor sets it to 0, and it is shown only when a
     * cardinal label is present.
     */
    public final int direction;

    @Nullable
    public final DataValue magnitude;

    public VectorPointQuery(@NonNull String productCode,
                            @Nullable String cardinalDirection,
                            int direction,
                            @Nullable DataValue magnitude) {
        super(productCode);
        this.cardinalDirection = cardinalDirection;
        this.direction = direction;
        this.magnitude = magnitude;
    }

    /**
     * Direction-only form: the magnitude is null, so the description is at most "direction label".
     */
    public VectorPointQuery(String productCode, String cardinalDirection, int direction) {
        this(productCode, cardinalDirection, direction, null);
    }

    /**
     * Magnitude-only form: the cardinal label is null and the direction is 0, so the description
     * is the magnitude's description.
     */
    public VectorPointQuery(String productCode, DataValue magnitude) {
        this(productCode,null, 0, magnitude);
    }

    @Override
    public String getDescription() {
        // The checks run from most to least complete. With 270, "W" and a magnitude, the result is
        // "270 W" followed by a space and the magnitude's description; with no magnitude it is
        // "270 W". Locale.US keeps the digits in ASCII.
        if ((!TextUtils.isEmpty(cardinalDirection)) && (magnitude != null)) {
            return String.format(Locale.US, "%d %s %s", direction, cardinalDirection, magnitude.getDescription());
        }

        // An empty cardinal label counts as absent, so the direction is printed only when a
        // non-empty label comes with it.
        if (!TextUtils.isEmpty(cardinalDirection)) {
            return String.format(Locale.US, "%d %s", direction, cardinalDirection);
        }

        if (magnitude != null) {
            return magnitude.getDescription();
        }

        // Reached when there is neither a label nor a magnitude; any direction value is then
        // ignored.
        return this.productCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        VectorPointQuery that = (VectorPointQuery) o;

        return Objects.equals(this.productCode, that.productCode) &&
                Objects.equals(this.cardinalDirection, that.cardinalDirection) &&
                Objects.equals(this.direction, that.direction) &&
                Objects.equals(this.magnitude, that.magnitude);
    }

    @Override
    public int hashCode() {
        return Objects.hash(productCode, cardinalDirection, direction, magnitude);
    }
}
