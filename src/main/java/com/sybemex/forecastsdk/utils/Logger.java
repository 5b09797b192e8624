package com.sybemex.forecastsdk.utils;

import android.content.Context;
import android.util.Log;

/** The SDK's log lines, under the caller's tag. The context is not needed and may be null. */
public class Logger {

    public static void iLog(String tag, String message, Context context) {
        Log.i(tag, String.valueOf(message));
    }

    public static void dLog(String tag, String message, Context context) {
        Log.d(tag, String.valueOf(message));
    }

    public static void eLog(String tag, String message, Context context) {
        Log.e(tag, String.valueOf(message));
    }
}
