/*
 * Holds one pilot report as final public fields set once by the constructor.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * A pilot report: {"type" (PIREP, AIREP), "raw_text", "coordinates", "altitude", "aircraft_type", "issuetime"}.
 */
public final class AircraftReport extends APIModel {

    @Nullable
    public final String type;

    @Nullable
    public final String rawText;

    @NonNull
    public final LatLng coordinate;

    /**
     * May be null; DataValue.build returns null for a NaN reading.
     */
    @Nullable
    public final DataValue altitude;

    @Nullable
    public final String aircraftType;

    @NonNull
    public final Date issueTime;

    /**
     * Stores the arguments without checks, so the non-null marks on coordinate and issueTime hold
     * only if the caller passes non-null values.
     */
    public AircraftReport(String type, String rawText, LatLng coordinate, DataValue altitude, String aircraftType, Date issueTime) {
        this.type = type;
        this.rawText = rawText;
        this.coordinate = coordinate;
        this.altitude = altitude;
        this.aircraftType = aircraftType;
        this.issueTime = issueTime;
    }

    @Override
    public String toString() {
        // String.valueOf gives "null" for a report without a type.
        return String.valueOf(type);
    }
}
