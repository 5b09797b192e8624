package com.sybemex.forecastsdk.controllers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvabex.AppDriver;
import com.calvabex.utils.SybeMexHelper;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.ui.forecast.BSForecastActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    /** Opens the forecast screen, whose startup registers and activates the device, and runs the app until it is done. */
    public static void startedScreen() {
        Robolectric.buildActivity(BSForecastActivity.class).setup();
        await(() -> StartupManager.getInstance().isStartupComplete());
    }

    /** Runs the main looper, where the SDK's answers arrive, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Takes one answer of an SDK call and waits for it. */
    public static class Answer implements CompletionHandler, PostCompletionHandler {
        public boolean done;
        public JSONObject json;
        public Throwable error;

        public Answer await() {
            ForecastSdk.await(() -> done);
            return this;
        }

        @Override public void onSuccess() { done = true; }
        @Override public void onSuccess(JSONObject json) { this.json = json; done = true; }
        @Override public void onFailure(Throwable error) { this.error = error; done = true; }
    }

    public static File data() {
        return new File("stubs/forecast-data");
    }
}
