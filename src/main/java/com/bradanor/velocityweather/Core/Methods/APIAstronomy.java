/*
 * Builds unsent astronomy requests. Each method checks its arguments, fills an APIParameters and
 * pairs a report path with the parser that turns the reply into a model. Dates go through
 * getBaronDateFormat, inherited from APIBase, so all three methods send dates in one format.
 */
package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonEventArray;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Parsers.Astronomy.MoonEventParser;
import com.bradanor.velocityweather.Core.Parsers.Astronomy.MoonPhaseParser;
import com.bradanor.velocityweather.Core.Parsers.Astronomy.SunEventsParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.Locale;

/**
 * Sun events at a place and the moon's phase, for a day.
 */
public class APIAstronomy extends APIBase {

    public TextProductRequest<SunEvents> getSunEvents(@NonNull Date date, @NonNull LatLng coordinate) {
        Preconditions.checkNotNull(date, "date cannot be null");
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        // Locale.US keeps a dot as the decimal separator on any device, and five decimals turn
        // -97.5 into "-97.50000". Longitude is put before latitude, so the query reads lon, lat,
        // date.
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        parameters.put("date", getBaronDateFormat(date));
        return new TextProductRequest<>("reports/astronomy/sun", parameters, new SunEventsParser());
    }

    public TextProductRequest<MoonPhase> getMoonPhase(@NonNull Date date) {
        Preconditions.checkNotNull(date, "date cannot be null");
        // Sends the date alone, with no coordinate.
        return new TextProductRequest<>("reports/astronomy/moon/phase", new APIParameters("date", getBaronDateFormat(date)), new MoonPhaseParser());
    }

    /**
     * Uses the same parameters as getSunEvents, sent to the moon events path and parsed into a
     * MoonEventArray.
     */
    public TextProductRequest<MoonEventArray> getMoonEvents(@NonNull Date date, @NonNull LatLng coordinate) {
        Preconditions.checkNotNull(date, "date cannot be null");
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        parameters.put("date", getBaronDateFormat(date));
        return new TextProductRequest<>("reports/astronomy/moon/events", parameters, new MoonEventParser());
    }
}
