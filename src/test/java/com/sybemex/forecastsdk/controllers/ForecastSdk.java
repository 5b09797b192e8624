package com.sybemex.forecastsdk.controllers;

import com.calvabex.AppDriver;
import com.calvabex.utils.SybeMexHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test support: the SDK's singletons outlive a test's app, so each test waits for MFApp's SDK
 * setup, forgets the singletons and the SDK's stored state, and sets the SDK up again as the app does.
 */
public class ForecastSdk {

    public static void fresh() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!AppDriver.app().getSharedPreferences("com.sybemex.forecastsdk.forecast", 0).getString("server_api", "").contains("calvabex-news")
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith("com.calvabex.utils.MFApp")) {
                    thread.join(10000);
                }
            }
        }
        restart();
        for (String prefs : new String[] {"com.sybemex.forecastsdk.forecast", "BaronDeviceLocation", "BaronFavoriteLocations",
                "BaronActiveLocation", "BaronAlertTypes"}) {
            AppDriver.app().getSharedPreferences(prefs, 0).edit().clear().commit();
        }
        SybeMexHelper.setBaronInstance(AppDriver.app());
    }

    /** Forgets the SDK's singletons, as a new process would; what they stored stays. */
    public static void restart() throws Exception {
        for (Class<?> type : new Class<?>[] {ServerApi.class, StartupManager.class, BSDeviceManager.class, BSFavLocManager.class,
                BSActiveLocationManager.class, BSAlertSubscriptionManager.class, GPSManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public static File data() {
        return new File("stubs/forecast-data");
    }
}
