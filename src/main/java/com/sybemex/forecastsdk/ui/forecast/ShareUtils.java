/*
 * Builds a plain-text message with a location's name and, when known, its current temperature and
 * conditions, then opens the system chooser to share it.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.app.Activity;
import android.content.Intent;

import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.Locale;

/** Shares a location's current forecast as text. */
public final class ShareUtils {

    private ShareUtils() {
    }

    public static void shareForecast(Activity activity, BSLocationModel location) {
        // The name follows the rule used on the other screens: the nickname, unless it is null or
        // empty.
        String name = location.getNickName() == null || location.getNickName().isEmpty() ? location.getActualName() : location.getNickName();
        StringBuilder text = new StringBuilder("Weather for ").append(name);
        Condition now = location.getCondition();
        // Without conditions or a temperature, the text is only "Weather for " plus the name.
        if (now != null && now.temperature != null) {
            Units units = BaronForecast.getInstance().getTemperatureUnits();
            // The temperature is converted to the chosen temperature units and rounded; for
            // example, 71.6 appends ": 72º".
            text.append(String.format(Locale.US, ": %d\u00ba", Math.round(now.temperature.getValue(units, units))));
            if (now.weatherCodeText != null) {
                text.append(", ").append(now.weatherCodeText);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, "Weather for " + name);
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        // createChooser shows the app picker each time rather than reusing a default app.
        activity.startActivity(Intent.createChooser(send, "Share forecast"));
    }
}
