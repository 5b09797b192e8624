/*
 * Shows the current observed conditions, sunrise and sunset times and a one-line alert summary
 * inside a single custom view. The constructor inflates the layout into this view and caches every
 * child it later writes to. Each display method posts its UI work to the main looper, so callers
 * may invoke them from any thread, and the posted code reads the current unit settings from the
 * BaronForecast singleton at run time. The alert banner starts invisible until displayAlertData
 * shows it, and the sun times share one formatter whose time zone is reset on each call.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bradanor.velocityweather.Core.DataValue;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.bradanor.velocityweather.Utilities.UnitConverter;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class CurrentBasicDataView extends BaseDataView
{
    private ImageView
            conditionIcon;
    private TextView
            tempTextView,
            conditionTextView,
            feelsLikeTextView;
    private LinearLayout
            alertLayout;
    private TextView
            alertTitleTextView;
    private TextView
            sunriseTextView,
            sunsetTextView,
            visibilityTextView,
            dewTextView,
            pressureTextView,
            cloudCoverTextView;
    /**
     * Built once in the constructor and reused for every sun-time call; displaySunData changes its
     * time zone in place, so each later format uses the zone from the most recent call.
     */
    private SimpleDateFormat mDateFormat;
    private TextView
            humidTextView,
            windTextView,
            windDirectionTextView;

    private ConstraintLayout expandableView;
    private TextView btnExpand;

    public CurrentBasicDataView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // With attachToRoot set to true, inflate returns this view as the root, so v.findViewById
        // and the plain findViewById calls search the same tree.
        View v = LayoutInflater.from(context).inflate(R.layout.view_currentbasicdata, this, true);

        expandableView = findViewById(R.id.expandableView);
        btnExpand = findViewById(R.id.btnExpand);
        conditionIcon = (ImageView)v.findViewById(R.id.iv_currentbasicIcon);
        tempTextView = (TextView)v.findViewById(R.id.tv_currentbasicTemp);
        conditionTextView = (TextView)v.findViewById(R.id.tv_currentbasicCondition);
        feelsLikeTextView = (TextView)v.findViewById(R.id.tv_currentbasicFeelsLike);
        alertLayout = (LinearLayout)v.findViewById(R.id.ll_alertLayout);
        alertTitleTextView = (TextView)v.findViewById(R.id.tv_alertName);
        // INVISIBLE keeps the banner's space in the layout until displayAlertData shows it,
        // whereas displayEmptyAlertData uses GONE and collapses that space.
        alertLayout.setVisibility(View.INVISIBLE);

        sunriseTextView = (TextView)v.findViewById(R.id.tv_currentSunrise);
        sunsetTextView = (TextView)v.findViewById(R.id.tv_currentSunset);
        visibilityTextView = (TextView)v.findViewById(R.id.tv_currentVis);
        dewTextView = (TextView)v.findViewById(R.id.tv_currentDew);
        pressureTextView = (TextView)v.findViewById(R.id.tv_currentPressure);
        cloudCoverTextView = (TextView)v.findViewById(R.id.tv_cloudCover);

        // The pattern is chosen once from the device's clock setting: "HH:mm" for 24-hour,
        // otherwise "h:mma". Locale.US fixes the AM/PM text, which displaySunData lower-cases,
        // e.g. "6:42PM" becomes "6:42pm".
        mDateFormat = new SimpleDateFormat(DateFormat.is24HourFormat(getContext())
            ? "HH:mm"
            : "h:mma", Locale.US);

        humidTextView = (TextView)v.findViewById(R.id.tv_pieHumid);
        windTextView = (TextView)v.findViewById(R.id.tv_pieWind);
        windDirectionTextView = (TextView)v.findViewById(R.id.tv_pieDirWind);
    }

    /**
     * Expands to reveal the hidden data views
     */
    @Override
    public void expand()
    {
        expandableView.setVisibility(View.VISIBLE);
        // GONE rather than INVISIBLE, so the expand button stops taking up space once the section
        // is shown.
        btnExpand.setVisibility(View.GONE);
    }

    /**
     * Add current metar data to display
     *
     * @param metar Condition object to display
     */
    public void displayCurrentData(final Condition metar)
    {
        // This check runs on the caller's thread before anything is posted, so a null condition
        // fails at the call site rather than later inside the posted task.
        Preconditions.checkNotNull(metar, "metar cannot be null");

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() ->
        {
            // Units are read inside the posted task, so a unit change made between the post and
            // its execution is still picked up.
            Units tempUnits = BaronForecast.getInstance().getTemperatureUnits();
            Units windUnits = BaronForecast.getInstance().getWindUnits();
            Units distUnits = BaronForecast.getInstance().getDistanceUnits();
            Units pressureUnits = BaronForecast.getInstance().getPressureUnits();

            DataValue feelsLike = metar.heatIndex;
            DataValue windChill = metar.windChill;
            String temp;
            double dTemp =
                    metar.temperature.getValue(tempUnits, tempUnits);
            temp =
                    Math.round(
                            dTemp)
                            + "\u00ba";

            tempTextView.setText(temp);
            // Heat index is used only when it is above the actual temperature, and wind chill only
            // when it is below it; otherwise the actual temperature is repeated. Example:
            // temperature 30, heat index 34 gives " 34"; heat index 28 with wind chill 25 gives "
            // 25"; with neither available it gives " 30".
            if (feelsLike != null &&
                    feelsLike.getValue(tempUnits, tempUnits) > dTemp)
            {
                feelsLikeTextView.setText(String.format(Locale.US, " %d\u00ba",
                        Math.round(feelsLike.getValue(tempUnits, tempUnits))));
            }
            else if (windChill != null &&
                    windChill.getValue(tempUnits, tempUnits) < dTemp)
            {
                feelsLikeTextView.setText(String.format(Locale.US, " %d\u00ba",
                        Math.round(windChill.getValue(tempUnits,
                                tempUnits))));
            }
            else
            {
                feelsLikeTextView.setText(String.format(Locale.US, " %d\u00ba",
                        Math.round(dTemp)));
            }

            conditionTextView.setText(metar.weatherCodeText);
            // The false flag matches the one the daily adapter passes for daytime blocks; the
            // adapter passes true for night.
            conditionIcon.setImageResource(ImageUtil.getSybeMexIcon(
                    metar.weatherCodeValue, false));

            // Cloud cover uses the source value without unit conversion and is rounded to no
            // decimals, e.g. 42.6 shows as "43%". When it is missing, only the bare percent sign
            // is shown.
            if (metar.cloudCover != null)
            {
                cloudCoverTextView.setText(String.format(Locale.US, "%s%%",
                        String.format(Locale.US, "%.0f", metar.cloudCover.getSourceValue())));
            }
            else
            {
                cloudCoverTextView.setText("%");
            }

            if (metar.visibility != null)
            {
                // Visibility is rounded to a whole number, and the label is requested for that
                // rounded value, so the label matches the number displayed; e.g. 0.6 shows as 1
                // with the label for 1. When visibility is missing, only the label for 0.0 is
                // shown, with no number.
                double dVis =
                        metar.visibility.getValue(distUnits,
                                distUnits);
                String p1 = String.format(Locale.US, "%d %s", Math.round(dVis),
                        BaronForecast.getInstance().getDistanceLabel(Math.round(dVis)));
                visibilityTextView.setText(p1);
            }
            else
            {
                visibilityTextView.setText(String.format(Locale.US, "%s",
                        BaronForecast.getInstance().getDistanceLabel(0.0)));
            }

            if (metar.dewPoint != null)
            {
                double dw = metar.dewPoint.getValue(tempUnits, tempUnits);
                dewTextView.setText(String.format(Locale.US, "%d\u00ba",
                        Math.round(dw)));
            }
            else
            {
                dewTextView.setText("\u00ba");
            }

            if (metar.pressure != null)
            {
                // Pressure keeps two decimals, e.g. 29.9213 shows as "29.92", while the label is
                // chosen from the unrounded value. When pressure is missing, a leading space and
                // the label for 0 are shown.
                double pressure = metar.pressure.getValue(pressureUnits, pressureUnits);
                String p2 = String.format(Locale.US, "%.2f", pressure);
                pressureTextView.setText(String.format(Locale.US, "%s %s", p2,
                        BaronForecast.getInstance().getPressureLabel(pressure)));
            }
            else
            {
                pressureTextView.setText(String.format(Locale.US, " %s",
                        BaronForecast.getInstance().getPressureLabel(0)));
            }

            if (metar.relativeHumidity != null)
            {
                // The int cast truncates rather than rounds, so a humidity of 67.9 shows as "67%".
                int humidity =
                        (int) metar.relativeHumidity.getSourceValue();
                humidTextView.setText(String.format(Locale.US, "%d%%", humidity));
            }
            else
            {
                humidTextView.setText("");
            }

            // A missing wind speed counts as 0.0, which shows the calm string and skips the
            // direction update below. A small non-zero speed such as 0.3 is not calm and shows as
            // "0".
            double dWnd;
            if (metar.windSpeed != null)
            {
                dWnd = metar.windSpeed.getValue(windUnits, windUnits);
            }
            else
            {
                dWnd = 0.0;
            }

            if (dWnd == 0.0)
            {
                windTextView.setText(R.string.calm);
            }
            else
            {
                windTextView.setText(String.valueOf(Math.round(dWnd)));
            }

            // Direction is written only when both a direction and a non-zero speed exist;
            // otherwise the direction text view keeps whatever it showed before.
            if (metar.windDirection != null && dWnd != 0.0)
            {
                // Degrees come from the source value without unit conversion and are passed
                // straight to the compass helper.
                double degrees = metar.windDirection.getSourceValue();

                // Convert wind direction to a compass direction if we have
                // a valid wind speed
                String dirstr = UnitConverter.degreesToCompass(degrees);

                windDirectionTextView.setText(dirstr);
            }
        });
    }

    /**
     * Sets the sunrise and sunset text from the event times. A null zone keeps the formatter's
     * previous zone, and either time being null leaves that field unchanged. The events argument
     * itself is not null-checked.
     */
    public void displaySunData(final SunEvents events, final TimeZone timeZone)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() ->
        {
            if (mDateFormat != null
                    && timeZone != null)
            {
                mDateFormat.setTimeZone(timeZone);
            }

            if (events.riseTime != null
                    && mDateFormat != null)
            {
                String rise = mDateFormat.format(events.riseTime).toLowerCase();

                sunriseTextView.setText(rise);
            }
            if (events.setTime != null
                    && mDateFormat != null)
            {
                String set = mDateFormat.format(events.setTime).toLowerCase();

                sunsetTextView.setText(set);
            }
        });
    }

    /**
     * Clears only temperature, feels-like, sun times, wind speed and humidity; the condition text,
     * icon, dew point, pressure, visibility, cloud cover and wind direction keep their previous
     * values.
     */
    public void displayEmptyCurrentData()
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() ->
        {
            tempTextView.setText("");
            feelsLikeTextView.setText("");
            sunriseTextView.setText("");
            sunsetTextView.setText("");
            windTextView.setText("");
            humidTextView.setText("");
        });
    }

    /**
     * Adds alert data to display
     * @param alerts List of Alerts to display
     */
    public void displayAlertData(final List<Alert> alerts)
    {
        // Null or empty lists are rejected on the caller's thread. Only the first alert's type is
        // named, and the rest are counted: 1 alert shows its type, 2 show "X and 1 other...", and
        // 5 show "X and 4 others...".
        Preconditions.checkNotNullOrEmpty(alerts,
                "alerts cannot be empty");

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() ->
        {
            alertLayout.setVisibility(View.VISIBLE);
            if (alerts.size() != 0)
            {
                Alert alert = alerts.get(0);

                if (alerts.size() == 1)
                {
                    alertTitleTextView.setText(alert.type);
                }
                else if (alerts.size() == 2)
                {
                    alertTitleTextView.setText(String.format(Locale.US, "%s and 1 other...", alert.type));
                }
                else
                {
                    alertTitleTextView.setText(String.format(Locale.US, "%s and %d others...", alert.type, alerts.size() - 1));
                }
            }
        });
    }

    public void displayEmptyAlertData()
    {
        Handler handler = new Handler(Looper.getMainLooper());
        // GONE also removes the banner's reserved space, unlike the INVISIBLE state it starts in.
        handler.post(() -> alertLayout.setVisibility(View.GONE));
    }

    /**
     * Sets a click listener on the alerts view
     * @param listener View.OnClickListener
     */
    public void setAlertClickListener(OnClickListener listener)
    {
        // Applied immediately on the calling thread instead of being posted to the main looper
        // like the display methods.
        alertLayout.setOnClickListener(listener);
    }
}
