package com.sybemex.forecastsdk.utils;

/** Checks of the SDK's own assumptions; a broken one throws IllegalStateException with the message. */
public class Assert {

    public static void assertTrue(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void assertNotNull(String message, Object value) {
        assertTrue(message, value != null);
    }
}
