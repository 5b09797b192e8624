/*
 * Shows hourly forecasts as a column of inflated rows in lv_hourlyForecast, one per hour, with
 * time, temperature, wind, precipitation chance and icon. displayData remembers the last list and
 * time zone and rebuilds the rows on the main thread. updateMetrics repeats that call so that unit
 * choices read from BaronForecast take effect. The row for the last hour of a day can also show
 * the next day's date, switched by showTomorrow through hideTomorrow. Tapping any row calls
 * delegate.tapForTabLayout(2).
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

import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Utilities.UnitConverter;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class MasterGraphView extends BaseDataView {

    private final LinearLayout hourlyForecastListView;
    private final View blankView;
    private final TextView hourlyView;
    TabLayoutAction delegate;
    /**
     * Read while each row is built; when true, the 23:00 or 11pm row carries the next day's date.
     */
    private boolean showTomorrow = true;
    /**
     * Last arguments given to displayData, stored before the task is posted and even when the list
     * is empty, so updateMetrics can redraw them.
     */
    private List<HourlyForecast> shownForecasts;
    private TimeZone shownTimeZone;

    public MasterGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View v = LayoutInflater.from(context).inflate(R.layout.view_hourlyforecast, this, true);

        blankView = findViewById(R.id.blankView);
        hourlyView = findViewById(R.id.hourlyView);

        hourlyForecastListView = v.findViewById(R.id.lv_hourlyForecast);
    }

    public void displayData(List<HourlyForecast> hourlyForecasts, TimeZone timeZone) {
        shownForecasts = hourlyForecasts;
        shownTimeZone = timeZone;
        new Handler(Looper.getMainLooper()).post(() -> {
            // Returning before removeAllViews keeps the previous rows on screen.
            if (hourlyForecasts.isEmpty()) {
                return;
            }

            hourlyForecastListView.removeAllViews();
            // More than 24 hours drops the last entry: 25 give 24 rows, 48 give 47; 24 or fewer
            // all show.
            int count = hourlyForecasts.size() > 24 ? hourlyForecasts.size() - 1 : hourlyForecasts.size();
            for (int i = 0; i < count; i++) {
                View cv = getHourlyView(hourlyForecasts.get(i),timeZone);
                hourlyForecastListView.addView(cv);

                View rowView = cv.findViewById(R.id.rowViewHourly);
                // INVISIBLE hides rowViewHourly on odd rows while keeping its space in the layout.
                if (i % 2 != 0) {
                    rowView.setVisibility(INVISIBLE);
                } else {
                    rowView.setVisibility(VISIBLE);
                }

                cv.setOnClickListener(view -> {
                    if(delegate !=null){
                        delegate.tapForTabLayout(2);
                    }
                });
            }
        });
    }

    public View getHourlyView(HourlyForecast hf, TimeZone timeZone) {
        View cv = LayoutInflater.from(getContext()).inflate(R.layout.rowview_hourlyforecast, this, false);

        TextView currentHour = cv.findViewById(R.id.currentHour);
        ImageView currentIconDay = cv.findViewById(R.id.currentIconDay);
        TextView currentTemp = cv.findViewById(R.id.currentTemp);
        TextView currentPrecipDay = cv.findViewById(R.id.currentPrecipDay);
        TextView currentDirection = cv.findViewById(R.id.currentWindDirect);
        TextView currentWindSpeed = cv.findViewById(R.id.currentMph);
        TextView nextDay = cv.findViewById(R.id.nextDay);
        nextDay.setVisibility(GONE);

        Units degFmt = BaronForecast.getInstance().getTemperatureUnits();
        Units wndFmt = BaronForecast.getInstance().getWindUnits();

        String hourFmat = "ha";
        // In 12-hour mode "ha" gives e.g. "3PM", lowercased to "3pm" and shown in capitals by
        // setAllCaps; in 24-hour mode "HH" gives "15" and the label becomes "15H".
        if (DateFormat.is24HourFormat(getContext())) {
            hourFmat = "HH";
        }
        SimpleDateFormat srcFmt = new SimpleDateFormat(hourFmat, Locale.US);
        srcFmt.setTimeZone(timeZone);
        // curHour keeps no H suffix, so the next-day check below can compare it; it is empty when
        // validBegin is missing.
        String curHour = hf.validBegin != null ? srcFmt.format(hf.validBegin).toLowerCase() : "";
        if (hf.validBegin != null) {
            if (!DateFormat.is24HourFormat(getContext())) {
                currentHour.setAllCaps(true);
                currentHour.setText(curHour);
            } else {
                currentHour.setAllCaps(true);
                currentHour.setText(curHour + "H");
            }
        } else {
            currentHour.setText("--");
        }

        if (hf.temperature != null) {
            float temperature = (float) hf.temperature.getValue(degFmt,degFmt);
            currentTemp.setText(String.format(Locale.US, "%d\u00ba", Math.round(temperature)));
        } else {
            currentTemp.setText("--");
        }

        if (hf.windSpeed != null) {
            float windSpeed = (float) hf.windSpeed.getValue(wndFmt,wndFmt);
            // The int cast truncates and speeds below 10 get a leading space, e.g. 7.8 shows " 7"
            // and 12.9 shows "12"; exactly zero shows the calm string.
            if (windSpeed == 0) {
                currentWindSpeed.setText(getContext().getResources().getString(R.string.calm));
            } else if (windSpeed < 10) {
                currentWindSpeed.setText(" " + (int)windSpeed);
            } else {
                currentWindSpeed.setText("" + (int)windSpeed);
            }
        } else {
            currentWindSpeed.setText("--");
        }

        // Direction is set only for nonzero wind, so a calm row keeps the layout's direction text.
        if (hf.windSpeed != null && (float) hf.windSpeed.getValue(wndFmt,wndFmt) != 0)
            currentDirection.setText(UnitConverter.degreesToCompass(hf.windDirection.getSourceValue()));

        if (hf.precipitationProbability != null) {
            currentPrecipDay.setText(Math.round(hf.precipitationProbability.getSourceValue()) + "%");
        } else {
            currentPrecipDay.setText("---");
        }

        if(hf.weatherCodeValue != null) {
            // The night icon is chosen for hours outside daylight.
            currentIconDay.setImageResource(ImageUtil.getSybeMexIcon(hf.weatherCodeValue,!hf.daylight));
        } else {
            currentIconDay.setImageResource(R.drawable.na);
        }

        if (showTomorrow) {
            // Tomorrow is the row's own date plus one day in the forecast's time zone, derived
            // from validBegin.
            SimpleDateFormat tomorrowDateFormat = new SimpleDateFormat("EEEE , MMMM dd, yyyy", Locale.US);
            tomorrowDateFormat.setTimeZone(timeZone);
            // Without validBegin the calendar holds the current time, but curHour is then empty,
            // so the label stays hidden.
            GregorianCalendar calendar = new GregorianCalendar(timeZone);
            if (hf.validBegin != null) {
                calendar.setTime(hf.validBegin);
            }
            // Adding to DAY_OF_MONTH rolls over month and year ends, e.g. the last day of a month
            // gives the first of the next.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            String tomorrow = tomorrowDateFormat.format(calendar.getTime());

            // the last hour of the day carries the date of the next day
            if (curHour.equals("23") || curHour.equals("11pm")) {
                nextDay.setVisibility(VISIBLE);
                nextDay.setText(tomorrow);
            } else {
                nextDay.setVisibility(GONE);
                nextDay.setText("");
            }
        } else {
            nextDay.setVisibility(GONE);
        }

        return cv;
    }

    /** Redraws the hourly rows last shown, in the units now chosen. */
    @Override
    public void updateMetrics() {
        if (shownForecasts != null) {
            displayData(shownForecasts, shownTimeZone);
        }
    }

    /**
     * Hides the hourly header and shows the blank spacer; the row list itself keeps its
     * visibility.
     */
    public void collapse() {
        hourlyView.setVisibility(GONE);
        blankView.setVisibility(VISIBLE);
    }

    /**
     * True enables the next-day label and false disables it; only rows built afterwards, such as
     * by updateMetrics, reflect the change.
     */
    public void hideTomorrow(boolean tomorrow) {
        showTomorrow = tomorrow;
    }
}
