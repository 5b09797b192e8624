package com.sybemex.forecastsdk.ui.maps;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Dates and times as the map's popups write them, in the calendar's time zone. */
public class MapUtils {

    /** "Mon Dec 17". */
    public static String dateStr(Calendar calendar) {
        return format("EEE MMM d", calendar);
    }

    /** "4:05 PM CST", "4:05 PM" without the zone, or "16:05" in 24-hour form. */
    public static String timeStr(Calendar calendar, boolean twelveHour, boolean withZone) {
        return format((twelveHour ? "h:mm a" : "HH:mm") + (withZone ? " z" : ""), calendar);
    }

    private static String format(String pattern, Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
