/*
 * Immutable single observation from a reconnaissance flight: its position, whether it is an
 * AIRPLANE or BASE reading, optional altitude and wind speed, and its time. HurricaneHunter uses
 * the last two of these for its heading.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * One observation of a reconnaissance flight; the newest is where the airplane is now.
 */
public final class HurricaneHunterPoint extends APIModel {

    public enum Type {AIRPLANE, BASE}

    @NonNull
    public final LatLng coordinate;

    @NonNull
    public final Type type;

    @Nullable
    public final DataValue altitude;

    @Nullable
    public final DataValue windSpeed;

    @NonNull
    public final Date time;

    /**
     * Assigns fields as given. type is not derived from the point's place in the list, so the
     * caller decides which point is AIRPLANE.
     */
    public HurricaneHunterPoint(@NonNull LatLng coordinate, @NonNull Type type, @Nullable DataValue altitude,
                                @Nullable DataValue windSpeed, @NonNull Date time) {
        this.coordinate = coordinate;
        this.type = type;
        this.altitude = altitude;
        this.windSpeed = windSpeed;
        this.time = time;
    }
}
