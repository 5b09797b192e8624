package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

/**
 * One point of a tropical cyclone track: type 0 is a history point, 1 the first forecast point
 * and 2 a later forecast point.
 */
public final class TropicalCyclonePoint extends APIModel {

    @NonNull
    public final LatLng coordinate;

    public final int type;

    @NonNull
    public final Date time;

    /**
     * The classification shown to the user, e.g. "Hurricane 1".
     */
    public final String classificationText;

    /**
     * The classification code that colours and icons are keyed on, e.g. "H1".
     */
    public final String classificationValue;

    @Nullable
    public DataValue coneRadius;

    @Nullable
    public DataValue windMaxSustained;

    @Nullable
    public DataValue windGust;

    @Nullable
    public List<LatLng> endPoints;

    public TropicalCyclonePoint(@NonNull LatLng coordinate, int type, @NonNull Date time,
                                String classificationText, String classificationValue) {
        this.coordinate = coordinate;
        this.type = type;
        this.time = time;
        this.classificationText = classificationText;
        this.classificationValue = classificationValue;
    }
}
