/*
 * Models one alert area as an outline with a fixed code, type, text, expiry time and point list.
 * The constructor rejects null fields and point lists shorter than three, computes a bounding box
 * from the points, and looks up stroke and fill colors by alert code. equals and hashCode use
 * code, type, text, expiry and points, but not bounds or the two colors.
 */
package com.bradanor.velocityweather.Core.Models.NWS;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Represents one NWS alert polygon.
 */
public final class AlertPolygon extends APIModel {
    @NonNull public final String code;
    @NonNull public final String type;
    @NonNull public final String text;
    @NonNull public final Date validEnd;

    @NonNull @Size(min = 3) public final List<LatLng> points;
    @NonNull public final LatLngBounds bounds;

    /**
     * Both colors stay 0 when Resources.alertColors has no entry for the code; they are not final,
     * so callers can reassign them later.
     */
    public int strokeColor;
    public int fillColor;

    /**
     * Constructor.
     *
     * @param code     The alert code.
     * @param type     The alert type.
     * @param text     The alert text associated with the alert.
     * @param points   The collection of points for the alert polygon.
     * @param validEnd The time that the alert expires.
     */
    public AlertPolygon(@NonNull String code,
                        @NonNull String type,
                        @NonNull String text,
                        @NonNull @Size(min = 3) List<LatLng> points,
                        @NonNull Date validEnd) {
        this.code = Preconditions.checkNotNull(code, "code cannot be null");
        this.type = Preconditions.checkNotNull(type, "type cannot be null");
        this.text = Preconditions.checkNotNull(text, "text cannot be null");
        this.validEnd = Preconditions.checkNotNull(validEnd, "validEnd cannot be null");
        this.points = Preconditions.checkNotNullOrSize(points, 3,
                "points cannot be null or has size < 3");
        // Must run after points is assigned, because computeBounds iterates that field.
        this.bounds = computeBounds();
        final Integer color = Resources.alertColors.get(code);
        // The fill keeps the stroke's RGB bits and sets alpha to 0x80, so for example a stroke of
        // 0xFFFF0000 gives a fill of 0x80FF0000.
        if (color != null) {
            this.strokeColor = color;
            // Same color as the stroke at half opacity.
            this.fillColor = (strokeColor & 0x00FFFFFF) | 0x80000000;
        }
    }

    /**
     * Returns the smallest bounds that contains every point, built by including each point in
     * turn. The constructor's size check ensures the list has at least three points.
     */
    private LatLngBounds computeBounds() {
        final LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        return builder.build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AlertPolygon that = (AlertPolygon) o;
        return Objects.equals(code, that.code) &&
                Objects.equals(type, that.type) &&
                Objects.equals(text, that.text) &&
                Objects.equals(validEnd, that.validEnd) &&
                Objects.equals(points, that.points);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, type, text, validEnd, points);
    }
}
