/*
 * Shows a location's secondary readings as text: sunrise and sunset times, plus cloud cover,
 * visibility, dewpoint and pressure in the units and labels given by the BaronForecast singleton.
 * Each public display method posts its text changes to the main looper, so callers may run on any
 * thread, and the empty variants put placeholders into the same views.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.google.android.gms.common.internal.Preconditions;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * The child text views are bound once in the constructor from the inflated layout and reused by
 * every update.
 */
final class CurrentAdvDataView extends BaseDataView {
    private TextView cloudCoverTextView;
    private SimpleDateFormat mDateFormat;
    private TextView  visibilityTextView;
    private TextView sunriseTextView;
    private TextView sunsetTextView;
    private TextView dewTextView;
    private TextView pressureTextView;

    public CurrentAdvDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.view_currentadvdata, this, true);

        sunriseTextView = view.findViewById(R.id.tv_currentSunrise);
        sunsetTextView = view.findViewById(R.id.tv_currentSunset);
        visibilityTextView = view.findViewById(R.id.tv_currentVis);
        dewTextView = view.findViewById(R.id.tv_currentDew);
        pressureTextView = view.findViewById(R.id.tv_currentPressure);
        cloudCoverTextView = view.findViewById(R.id.tv_cloudCover);

        // set the dateFormat to either be 12hr or 24hr according to the device settings
        mDateFormat =
                new SimpleDateFormat(DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "h:mma");
    }


    /**
     * The timezone is applied to the shared formatter, so the last call decides the zone for both
     * sunrise and sunset. A null timezone falls back to the device default timezone.
     */
    public void displaySunData(@NonNull final SunEvents sunEvents, @Nullable final TimeZone timeZone) {
        Handler handler= new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // set the timezone of our SimpleDateFormat object
                if (mDateFormat != null) {
                    // Set inside the posted runnable, so the zone change and both format calls
                    // happen together on the main thread and cannot interleave with another call's
                    // zone.
                    mDateFormat.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
                }
                sunriseTextView.setText("" + mDateFormat.format(sunEvents.riseTime).toLowerCase());
                sunsetTextView.setText("" + mDateFormat.format(sunEvents.setTime).toLowerCase());
            }
        });

    }

    public void displayEmptySunData() {
        Handler handler= new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                sunriseTextView.setText("");
                sunsetTextView.setText("");
            }
        });

    }

    public void displayCurrentData(@NonNull final Condition metar) {
        // Throws NullPointerException on the caller's thread before anything is posted, so a null
        // condition never reaches the runnable; displayEmptyCurrentData covers the no-data case.
        Preconditions.checkNotNull(metar, "metar cannot be null");
        Handler handler= new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Units windSpeedUnits = BaronForecast.getInstance().getWindUnits();

                Units distanceUnits = BaronForecast.getInstance().getDistanceUnits();
                Units pressureUnits = BaronForecast.getInstance().getPressureUnits();
                Units temperatureUnits = BaronForecast.getInstance().getTemperatureUnits();
                // A missing cloud cover shows as 0% rather than ---%. A value of 37.6 is rounded
                // by "%.0f" to 38%.
                double cCover =  metar.cloudCover != null ? metar.cloudCover.getSourceValue() : 0.0;
                cloudCoverTextView.setText("Cloud Cover: " + String.format("%.0f", cCover) + "%");


                if(metar.visibility != null) {
                    Double visInUnits = metar.visibility.getValue(distanceUnits, distanceUnits);
                    // The label is chosen from the rounded value, so 9.6 shows as 10 with the
                    // label for 10.
                    visibilityTextView.setText("Visibility: " + Math.round(visInUnits) + " " + BaronForecast.getInstance().getDistanceLabel((long) Math.round(visInUnits)));
                }
                else {
                    visibilityTextView.setText("Visibility: " + "--- " + BaronForecast.getInstance().getDistanceLabel(0.0));
                }
                if(metar.dewPoint != null) {
                    double dew =  metar.dewPoint.getValue(temperatureUnits, temperatureUnits);
                    dewTextView.setText("Dewpoint: " + Math.round(dew) + "\u00ba");
                }
                else {
                    dewTextView.setText("Dewpoint: " + "---\u00ba");
                }
                if(metar.pressure != null) {
                    double press = metar.pressure.getValue(pressureUnits,pressureUnits);
                    // Shown with two decimals, so 29.9213 becomes 29.92. String.format uses the
                    // default locale, so some devices show a comma as the separator.
                    pressureTextView.setText("Pressure: " + String.format("%.2f", press) + " " + BaronForecast.getInstance().getPressureLabel(press));
                }
                else {
                    pressureTextView.setText("Pressure: " + "--- " + BaronForecast.getInstance().getPressureLabel(Math.round(0)));
                }
            }
        });
    }

    /**
     * Resets the four condition fields to --- placeholders; sunrise and sunset are cleared
     * separately by displayEmptySunData.
     */
    public void displayEmptyCurrentData() {
        Handler handler= new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                cloudCoverTextView.setText("Cloud Cover: " + "---%");
                visibilityTextView.setText("Visibility: " + "--- "+ BaronForecast.getInstance().getDistanceLabel(0.0));
                dewTextView.setText("Dewpoint: " + "---\u00ba");
                pressureTextView.setText("Pressure: " + "--- " + BaronForecast.getInstance().getPressureLabel(Math.round(0)));
            }
        });
    }
}
