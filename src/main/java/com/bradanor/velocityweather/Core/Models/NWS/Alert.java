package com.bradanor.velocityweather.Core.Models.NWS;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.Objects;

/**
 * Represents one NWS alert.
 */
public final class Alert extends APIModel {
    /**
     * Every field is required and final, so an alert never changes after it is built.
     */
    @NonNull public final String code;
    @NonNull public final String type;
    @NonNull public final String text;
    @NonNull public final String validEnd;

    /**
     * Constructor.
     * @param code The alert code.
     * @param type The alert type.
     * @param text The alert text associated with the alert.
     * @param validEnd The time that the alert expires.
     */
    public Alert(@NonNull String code,
                 @NonNull String type,
                 @NonNull String text,
                 @NonNull String validEnd) {
        // A null argument fails here, before the alert exists, so a half-built alert is never
        // seen.
        this.code = Preconditions.checkNotNull(code, "code cannot be null");
        this.type = Preconditions.checkNotNull(type, "type cannot be null");
        this.text = Preconditions.checkNotNull(text, "text cannot be null");
        this.validEnd = Preconditions.checkNotNull(validEnd, "validEnd cannot be null");
    }

    /**
     * Two alerts are equal only when all four strings match exactly, case included.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Alert alert = (Alert) o;
        return Objects.equals(code, alert.code) &&
                Objects.equals(type, alert.type) &&
                Objects.equals(text, alert.text) &&
                Objects.equals(validEnd, alert.validEnd);
    }

    /**
     * Uses the same four fields as equals, so equal alerts always have the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(code, type, text, validEnd);
    }
}
