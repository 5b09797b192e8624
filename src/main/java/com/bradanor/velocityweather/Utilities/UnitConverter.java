package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;

/**
 * Unit helpers shared by the map layers and the forecast screens.
 */
public final class UnitConverter {

    private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    private UnitConverter() { }

    /**
     * The 16-point compass name of a direction in degrees, e.g. 225 gives "SW".
     */
    @NonNull
    public static String degreesToCompass(double degrees) {
        double normalized = ((degrees % 360) + 360) % 360;
        return COMPASS[(int) Math.round(normalized / 22.5) % 16];
    }
}
