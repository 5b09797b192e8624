/*
 * Wraps android.util.Log at verbose, debug and error levels with a fixed tag.
 */
package com.bradanor.velocityweather.Utilities;

/**
 * The SDK's log, under one tag.
 */
public final class Log {

    private static final String TAG = "VelocityWeather";

    private Log() { }

    public static void v(String message) {
        // String.valueOf passes a null message on as the text "null".
        android.util.Log.v(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }
}
