package com.sybemex.forecastsdk.utils;

import android.location.Location;
import android.util.Base64;

import java.util.Locale;

/** Small helpers the SDK shares. */
public class Util {

    /** The distance in metres between two points. */
    public static double distanceBetweenLatLon(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    /** Base64 on one line; urlSafe swaps '+' and '/' for '-' and '_'. */
    public static String base64encode(byte[] bytes, boolean urlSafe) {
        String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
        return urlSafe ? encoded.replace("+", "-").replace("/", "_") : encoded;
    }

    /** The device's language, e.g. "en", or null when it has none. */
    public static String getLanguageCodeFromDevice() {
        String language = Locale.getDefault().getLanguage();
        return language == null || language.isEmpty() ? null : language;
    }
}
