package com.bradanor.velocityweather.Utilities;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The flight category of a METAR, from its visibility and its ceiling: 0 VFR, 1 MVFR, 2 IFR,
 * 3 LIFR (the Condition constants).
 */
public final class FlightCategoryHelper {

    /** A broken or overcast layer, or a vertical visibility, with its height in hundreds of feet. */
    private static final Pattern CEILING = Pattern.compile("\\b(?:BKN|OVC|VV)(\\d{3})\\b");

    private FlightCategoryHelper() { }

    /**
     * LIFR below 500 ft or 1 mile, IFR below 1,000 ft or 3 miles, MVFR up to 3,000 ft or 5 miles,
     * VFR above; the worse of the two decides. A METAR without a ceiling has an unlimited one.
     */
    public static int getFlightCategory(@Nullable String rawMetar, double miles) {
        int ceiling = Integer.MAX_VALUE;
        if (rawMetar != null) {
            Matcher matcher = CEILING.matcher(rawMetar);
            while (matcher.find()) {
                ceiling = Math.min(ceiling, Integer.parseInt(matcher.group(1)) * 100);
            }
        }
        if (ceiling < 500 || miles < 1) return 3;
        if (ceiling < 1000 || miles < 3) return 2;
        if (ceiling <= 3000 || miles <= 5) return 1;
        return 0;
    }
}
