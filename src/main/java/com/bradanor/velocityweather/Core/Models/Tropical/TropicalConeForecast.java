/*
 * Holds one storm's cone forecast. The name and track points are fixed at construction, while
 * source, type, issue time, movement, pressure and the cone polygon are public mutable fields that
 * are filled in afterwards and stay null until then.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

/**
 * The forecast track of one named storm with its movement, pressure and cone polygon.
 */
public final class TropicalConeForecast extends APIModel {

    @NonNull
    public final String name;

    @NonNull
    public final List<TropicalCyclonePoint> points;

    @Nullable
    public String source;

    @Nullable
    public String type;

    @Nullable
    public Date issueTime;

    @Nullable
    public DataValue direction;

    @Nullable
    public DataValue speed;

    @Nullable
    public DataValue pressure;

    @Nullable
    public List<LatLng> polygonPoints;

    /**
     * TropicalCyclone copies pressure, speed, direction and polygonPoints when it is built, so set
     * them before wrapping the forecast.
     */
    public TropicalConeForecast(@NonNull String name, @NonNull List<TropicalCyclonePoint> points) {
        this.name = name;
        this.points = points;
    }

    @Override
    public String toString() {
        return name;
    }
}
