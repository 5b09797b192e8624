/*
 * Immutable terminal aerodrome forecast for one station, holding the raw forecast text with its
 * issue time and validity window; every field is set once in the constructor.
 */
package com.bradanor.velocityweather.Core.Models.Aviation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.APIModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * A terminal aerodrome forecast: {"id", "coordinates", "raw_text", "issuetime", "valid_begin", "valid_end"}.
 */
public final class TAF extends APIModel {

    @NonNull
    public final String identifier;

    @Nullable
    public final LatLng coordinate;

    @NonNull
    public final String rawText;

    @Nullable
    public final Date issueTime;

    @Nullable
    public final Date validBegin;

    @Nullable
    public final Date validEnd;

    /**
     * Arguments map one to one onto the fields in the same order. The validity bounds are stored
     * as given, with no check that validBegin comes before validEnd.
     */
    public TAF(String identifier, LatLng coordinate, String rawText, Date issueTime, Date validBegin, Date validEnd) {
        this.identifier = identifier;
        this.coordinate = coordinate;
        this.rawText = rawText;
        this.issueTime = issueTime;
        this.validBegin = validBegin;
        this.validEnd = validEnd;
    }

    @Override
    public String toString() {
        return String.valueOf(identifier);
    }
}
