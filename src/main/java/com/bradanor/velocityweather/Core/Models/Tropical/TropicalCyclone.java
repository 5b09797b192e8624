/*
 * Merges a storm's optional history track and optional cone forecast into one immutable view. The
 * cone supplies the name, polygon, pressure, speed and direction, and the history supplies past
 * points; missing parts become empty lists or null. The main constructor then builds map bounds
 * over every coordinate, and the single-argument constructors delegate to it with the other part
 * null.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.bradanor.velocityweather.Utilities.UnitConverter;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named storm: its history track and its cone forecast, either of which may be missing.
 */
public final class TropicalCyclone extends APIModel {

    @NonNull
    public final String name;

    @NonNull
    public final List<TropicalCyclonePoint> historyPoints;

    @NonNull
    public final List<TropicalCyclonePoint> conePoints;

    @NonNull
    public final List<LatLng> polygonPoints;

    /**
     * Spans every track point and the cone polygon.
     */
    @Nullable
    public final LatLngBounds bounds;

    @Nullable
    public final DataValue pressure;

    @Nullable
    public final DataValue speed;

    @Nullable
    public final DataValue direction;

    public TropicalCyclone(@Nullable TropicalHistory history, @Nullable TropicalConeForecast cone) {
        // The name comes from the cone first, then from the history, and is "" when both are null.
        this.name = cone != null ? cone.name : history != null ? history.name : "";
        this.historyPoints = history != null ? history.points : Collections.<TropicalCyclonePoint>emptyList();
        this.conePoints = cone != null ? cone.points : Collections.<TropicalCyclonePoint>emptyList();
        // The cone's polygon is optional even when a cone exists, so a null polygon also falls
        // back to the empty list.
        this.polygonPoints = cone != null && cone.polygonPoints != null ? cone.polygonPoints : Collections.<LatLng>emptyList();
        this.pressure = cone != null ? cone.pressure : null;
        this.speed = cone != null ? cone.speed : null;
        this.direction = cone != null ? cone.direction : null;

        // Polygon vertices come first, then the history and cone track points. For example, 10
        // polygon, 3 history and 2 cone points put 15 coordinates into the builder.
        List<LatLng> all = new ArrayList<>(polygonPoints);
        for (TropicalCyclonePoint point : historyPoints) all.add(point.coordinate);
        for (TropicalCyclonePoint point : conePoints) all.add(point.coordinate);
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : all) builder.include(point);
        // LatLngBounds.Builder.build throws when nothing was included, so an empty coordinate set
        // leaves bounds null instead.
        this.bounds = all.isEmpty() ? null : builder.build();
    }

    public TropicalCyclone(@NonNull TropicalConeForecast cone) {
        this(null, cone);
    }

    public TropicalCyclone(@NonNull TropicalHistory history) {
        this(history, null);
    }

    /**
     * The compass name of the direction the storm moves to, e.g. "NW"; empty when unknown.
     */
    @NonNull
    public String getWindDirectionDescription() {
        return direction == null ? "" : UnitConverter.degreesToCompass(direction.getSourceValue());
    }

    public boolean containsPoint(TropicalCyclonePoint point) {
        // Checks the history first and then the cone track, using List.contains and therefore the
        // points' equals.
        return historyPoints.contains(point) || conePoints.contains(point);
    }

    @Override
    public String toString() {
        return name;
    }
}
