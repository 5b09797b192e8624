package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.graphics.Color;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

final class StormVectorsOptions {
    /**
     * Returns a marker options for a vector at the given position.
     *
     * @param position The position to place the marker
     */
    static MarkerOptions markerOptions(@NonNull LatLng position) {
        // The centre anchor puts the icon's centre on the vector position.
        return new MarkerOptions()
                .position(position)
                .visible(true)
                .anchor(0.5f, 0.5f);
    }

    /**
     * Returns polyline options to draw a line through the fan's arrow points, colored
     * by the given type.
     *
     * @param type The type of storm vector
     * @param fan The fan object for the storm vector
     * @param zIndex The z-index at which to draw the vector
     */
    static PolylineOptions arrowPolylineOptions(@NonNull String type,
                                                @NonNull StormVector.Fan fan,
                                                float zIndex) {
        Preconditions.checkNotNull(fan, "fan cannot be null");

        // The arrow line uses the layer z-index; the cone and fan below use a fixed 1000 so the
        // selection draws above it.
        return new PolylineOptions()
                .color(vectorColor(type))
                .width(2.0f * getDensity())
                .zIndex(zIndex)
                .addAll(fan.arrowPoints);
    }

    /**
     * Returns a polygon options to draw a translucent polygon for the given fan.
     *
     * @param fan The fan object for the storm vector
     */
    static PolygonOptions fanPolygonOptions(@NonNull StormVector.Fan fan) {
        Preconditions.checkNotNull(fan, "fan cannot be null");

        return new PolygonOptions()
                .zIndex(1000.0f)
                .fillColor(Color.argb(50, 0, 0, 0))
                .strokeColor(Color.argb(50, 0, 0, 0))
                .strokeWidth(2.0f * getDensity())
                .addAll(fan.polygonPoints);
    }

    /**
     * Returns a polyline options for the 'v' from the left cone point through the from point
     * to the right cone point, colored by the given type.
     *
     * @param type The type of storm vector to draw the cone line for
     * @param fan The fan for the given vector
     */
    static PolylineOptions conePolylineOptions(@NonNull String type, @NonNull StormVector.Fan fan) {
        Preconditions.checkNotNull(type, "type cannot be null");
        Preconditions.checkNotNull(fan, "fan cannot be null");

        return new PolylineOptions()
                .color(Resources.vectorColors.get(type).intValue())
                .width(2.0f * getDensity())
                .zIndex(1000.0f)
                .add(fan.leftConePoint)
                .add(fan.fromPoint)
                .add(fan.rightConePoint);
    }

    // region Style properties
    static int vectorColor(String type) {
        // A null type gives color 0, which is transparent; an unknown non-null type still throws
        // on unboxing.
        if (type != null) {
            return Resources.vectorColors.get(type).intValue();
        }

        return 0;
    }

    static float getDensity() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().density;
    }
    // endregion
}
