/*
 * Static helpers: metre distances through Android's Location, single-line Base64, the device
 * language, and US state abbreviations. Json reads typed members from a Gson JsonObject; a missing
 * required key throws, and a missing optional key falls back to the default. ProgressBarManager
 * holds at most one ProgressBar per instance: activate adds it to a fragment's root view,
 * setVisible toggles it, and deactivate removes it so the next activate builds a new one.
 */
package com.sybemex.forecastsdk.utils;

import android.location.Location;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/** Small helpers the SDK shares. */
public class Util {

    /** The distance in metres between two points. */
    public static double distanceBetweenLatLon(double lat1, double lon1, double lat2, double lon2) {
        // distanceBetween writes the distance into results[0]; a one-element array is enough,
        // because the bearings are written only when the array is longer.
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    /** Base64 on one line; urlSafe swaps '+' and '/' for '-' and '_'. */
    public static String base64encode(byte[] bytes, boolean urlSafe) {
        String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
        // NO_WRAP keeps the output on one line. The '=' padding stays in both modes; for example,
        // two bytes encode to three characters plus '='.
        return urlSafe ? encoded.replace("+", "-").replace("/", "_") : encoded;
    }

    /** The device's language, e.g. "en", or null when it has none. */
    public static String getLanguageCodeFromDevice() {
        String language = Locale.getDefault().getLanguage();
        return language == null || language.isEmpty() ? null : language;
    }

    /**
     * Flat pairs: each even index holds a full name and the following odd index holds its
     * abbreviation. District of Columbia and Puerto Rico are included.
     */
    private static final String[] STATES = {
            "Alabama", "AL", "Alaska", "AK", "Arizona", "AZ", "Arkansas", "AR", "California", "CA", "Colorado", "CO",
            "Connecticut", "CT", "Delaware", "DE", "District Of Columbia", "DC", "Florida", "FL", "Georgia", "GA",
            "Hawaii", "HI", "Idaho", "ID", "Illinois", "IL", "Indiana", "IN", "Iowa", "IA", "Kansas", "KS",
            "Kentucky", "KY", "Louisiana", "LA", "Maine", "ME", "Maryland", "MD", "Massachusetts", "MA",
            "Michigan", "MI", "Minnesota", "MN", "Mississippi", "MS", "Missouri", "MO", "Montana", "MT",
            "Nebraska", "NE", "Nevada", "NV", "New Hampshire", "NH", "New Jersey", "NJ", "New Mexico", "NM",
            "New York", "NY", "North Carolina", "NC", "North Dakota", "ND", "Ohio", "OH", "Oklahoma", "OK",
            "Oregon", "OR", "Pennsylvania", "PA", "Rhode Island", "RI", "South Carolina", "SC", "South Dakota", "SD",
            "Tennessee", "TN", "Texas", "TX", "Utah", "UT", "Vermont", "VT", "Virginia", "VA", "Washington", "WA",
            "West Virginia", "WV", "Wisconsin", "WI", "Wyoming", "WY", "Puerto Rico", "PR"};

    /** The postal abbreviation of a US state's name (any case), the abbreviation itself, or null. */
    public static String getStateAbr(String stateName) {
        for (int i = 0; stateName != null && i < STATES.length; i += 2) {
            // The loop steps by two and a null name ends it at once. Either half of a pair
            // matches, ignoring case, so "texas" and "tx" both return "TX".
            if (STATES[i].equalsIgnoreCase(stateName) || STATES[i + 1].equalsIgnoreCase(stateName)) {
                return STATES[i + 1];
            }
        }
        return null;
    }

    /** Typed reads of a JSON object's members; an optional one that is missing or null gives the default. */
    public static class Json {

        public static String get_required_string(JsonObject json, String key) {
            JsonElement value = json.get(key);
            // A key present with JSON null counts as missing, the same as an absent key. The
            // message quotes the key and the whole object.
            if (value == null || value.isJsonNull()) {
                throw new IllegalArgumentException("Missing required \"" + key + "\" in " + json);
            }
            return value.getAsString();
        }

        /**
         * Shared by the optional getters: absent and JSON null both become null, which each getter
         * turns into its fallback. A present value of the wrong type still throws from Gson's
         * getAs call.
         */
        private static JsonElement optional(JsonObject json, String key) {
            JsonElement value = json.get(key);
            return value == null || value.isJsonNull() ? null : value;
        }

        public static String get_optional_string(JsonObject json, String key, String fallback) {
            JsonElement value = optional(json, key);
            return value == null ? fallback : value.getAsString();
        }

        public static float get_optional_float(JsonObject json, String key, float fallback) {
            JsonElement value = optional(json, key);
            return value == null ? fallback : value.getAsFloat();
        }

        public static boolean get_optional_boolean(JsonObject json, String key, boolean fallback) {
            JsonElement value = optional(json, key);
            return value == null ? fallback : value.getAsBoolean();
        }

        public static int get_optional_int(JsonObject json, String key, int fallback) {
            JsonElement value = optional(json, key);
            return value == null ? fallback : value.getAsInt();
        }
    }

    /** A spinner over a fragment's view while it loads. */
    public static class ProgressBarManager {

        /**
         * Null until activate adds a bar, and null again after deactivate.
         */
        private ProgressBar progressBar;

        /** Puts the spinner over the fragment's view, shown. */
        public void activate(Fragment fragment) {
            View view = fragment.getView();
            // Nothing is added when the fragment has no view yet, when its root is not a
            // ViewGroup, or when a bar is already held, so repeated calls add no second bar.
            if (progressBar == null && view instanceof ViewGroup) {
                progressBar = new ProgressBar(view.getContext());
                ((ViewGroup) view).addView(progressBar, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        /** Takes the spinner off the fragment's view. */
        public void deactivate(Fragment fragment) {
            // The bar is removed from whatever parent it has at that moment; the reference is
            // cleared either way.
            if (progressBar != null && progressBar.getParent() instanceof ViewGroup) {
                ((ViewGroup) progressBar.getParent()).removeView(progressBar);
            }
            progressBar = null;
        }

        /**
         * The fragment argument is not used. With no bar held the call does nothing, and GONE,
         * unlike INVISIBLE, makes the hidden bar take no layout space.
         */
        public void setVisible(Fragment fragment, boolean visible) {
            if (progressBar != null) {
                progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
