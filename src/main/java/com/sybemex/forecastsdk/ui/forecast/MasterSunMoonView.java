/*
 * Shows a title, a sunrise and sunset line, and a moon line, each filled by its own update method,
 * with null data clearing its line. Times follow the device's 12- or 24-hour setting and are shown
 * in the given zone.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Sun and moon card: sunrise and sunset in the location's time zone, and the moon's phase and lit share. */
final class MasterSunMoonView extends BaseDataView {

    private final TextView sunView;
    private final TextView moonView;

    public MasterSunMoonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView title = new TextView(context);
        title.setText("Sun & Moon");
        title.setTextColor(0xFF212121);
        sunView = new TextView(context);
        sunView.setTextColor(0xFF212121);
        moonView = new TextView(context);
        moonView.setTextColor(0xFF212121);
        addView(title);
        addView(sunView);
        addView(moonView);
    }

    public void updateSunData(SunEvents events, TimeZone timeZone) {
        if (events == null) {
            sunView.setText("");
            return;
        }
        // The pattern follows the device clock setting, and Locale.US keeps the AM/PM marker in
        // English; for example, a sunrise at 6:42 in the morning formats as "6:42AM", which time()
        // then lowercases to "6:42am".
        SimpleDateFormat format = new SimpleDateFormat(DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "h:mma", Locale.US);
        // Without a zone, the formatter keeps the device's default zone.
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        sunView.setText("Sunrise " + time(format, events.riseTime) + "   Sunset " + time(format, events.setTime));
    }

    public void updateMoonData(MoonPhase phase) {
        if (phase == null) {
            moonView.setText("");
            return;
        }
        // The illumination's source value is rounded and printed with a percent sign; for example,
        // 47.6 becomes "Moon: <phase>, 48% lit".
        moonView.setText(String.format(Locale.US, "Moon: %s, %d%% lit", phase.phase, Math.round(phase.illumination.getSourceValue())));
    }

    private static String time(SimpleDateFormat format, Date date) {
        // A missing time prints "--", so the other time still shows.
        return date == null ? "--" : format.format(date).toLowerCase(Locale.US);
    }
}
