/*
 * Adapts a list of daily forecasts to RecyclerView rows, each with a daytime block and a nighttime
 * block. onCreateViewHolder inflates a row, and onBindViewHolder hands that day's DailyForecast to
 * the holder. The holder fills both blocks using the adapter's time zone and a pair of date
 * formatters that all holders share. Day and night headings come from getDaytimeString, which uses
 * isToday and isTomorrow to choose relative names. setData swaps the list and zone without
 * notifying observers, so any refresh is left to the caller.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ForecastRecyclerViewAdapter extends
    RecyclerView.Adapter<ForecastRecyclerViewAdapter.ListViewHolder>
{
    /**
     * These formatters belong to the adapter but are recreated in every ListViewHolder
     * constructor. The newest pair replaces the earlier ones, all holders then format with that
     * shared pair, and their time zone is set just before each use.
     */
    private SimpleDateFormat
        srcFmt,
        dateFmt;
    private TimeZone timeZone;

    /**
     * Stored as the given reference, so changes the caller makes to this list show up on the next
     * bind or count.
     */
    private List<DailyForecast> dailyForecasts;

    public ForecastRecyclerViewAdapter(List<DailyForecast> dailyForecastList, TimeZone tz)
    {
        this.timeZone = tz;
        dailyForecasts = dailyForecastList;
    }

    /**
     * Replaces the list and zone only; rows already on screen keep their old content until the
     * adapter is told to rebind.
     */
    public void setData(List<DailyForecast> daily, TimeZone tz)
    {
        dailyForecasts = daily;
        timeZone = tz;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType)
    {
        Context context = parent.getContext();

        View v =
            LayoutInflater.from(context).inflate(R.layout.rowview_forecast, parent, false);

        return new ListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position)
    {
        // The position is always below getItemCount, so an entry dropped by that count is never
        // bound.
        DailyForecast f = dailyForecasts.get(position);

        holder.bind(f);
    }

    @Override
    public int getItemCount()
    {
        // With more than seven entries, the last one is hidden, e.g. 8 entries give 7 rows and 10
        // give 9. With seven or fewer, all are shown, e.g. 7 give 7.
        if (dailyForecasts.size() > 7)
        {
            return dailyForecasts.size() - 1;
        }
        else
        {
            return dailyForecasts.size();
        }
    }

    /**
     * Inner rather than static, so the holder can reach the adapter's zone, formatters and
     * getDaytimeString.
     */
    class ListViewHolder extends
        RecyclerView.ViewHolder
    {
        final TextView
            titleView,
            dateView,
            dayView,
            condView, condViewDetails,
            popView,
            maxView;
        final ImageView iconView;
        final TextView
            nightView,
            condNightView, condNightViewDetails,
            popNightView,
            minView;
        final ImageView iconNightView;

        public ListViewHolder(View itemView)
        {
            super(itemView);

            // These assignments overwrite the adapter's fields, which is why every holder ends up
            // sharing the most recently created formatters.
            srcFmt = new SimpleDateFormat("EEEE", Locale.US);
            dateFmt =
                new SimpleDateFormat("MM/dd/yyyy",
                    Locale.US);

            titleView = itemView.findViewById(R.id.tv_ForecastTitle);
            dateView = itemView.findViewById(R.id.tv_ForecastDate);
            dayView = itemView.findViewById(R.id.tv_TitleDay);
            condView = itemView.findViewById(R.id.tv_forecastConditionDay);
            condViewDetails = itemView.findViewById(R.id.tv_forecastDetails);
            maxView = itemView.findViewById(R.id.tv_forecastHigh);
            popView = itemView.findViewById(R.id.tv_forecastPrecipDay);
            iconView = itemView.findViewById(R.id.iv_forecastIconDay);
            nightView = itemView.findViewById(R.id.tv_TitleNight);
            condNightView = itemView.findViewById(R.id.tv_forecastConditionNight);
            condNightViewDetails = itemView.findViewById(R.id.tv_forecastDetailsNight);
            minView = itemView.findViewById(R.id.tv_forecastLow);
            popNightView = itemView.findViewById(R.id.tv_forecastPrecipNight);
            iconNightView = itemView.findViewById(R.id.iv_forecastIconNight);
        }

        /**
         * Each block is filled only when its forecast exists and has a weather code; otherwise
         * that block's fields are cleared and the na drawable is shown. Temperatures are rounded,
         * e.g. a high of 71.5 shows as "72".
         */
        private void getBlockView(DailyForecast f, TimeZone timeZone)
        {
            Units tempUnits = BaronForecast.getInstance().getTemperatureUnits();

            // Daytime Forecast
            DailyForecast.Forecast dt = f.daytimeForecast;
            if (dt != null && dt.weatherCodeValue != null)
            {
                double dTemp;
                long pop;

                if (dt.validBegin != null)
                {
                    // The title uses the forecast zone, the same one as the day label.
                    srcFmt.setTimeZone(timeZone);
                    dateFmt.setTimeZone(timeZone);
                    String day = srcFmt.format(f.daytimeForecast.validBegin);
                    String date = dateFmt.format(f.daytimeForecast.validBegin);

                    titleView.setText(day);
                    dateView.setText(date);
                }

                // Produces a relative heading such as "Today" or a weekday name; without a start
                // time, the heading is empty.
                String dayString = dt.validBegin != null ? getDaytimeString(dt, timeZone, false, srcFmt) : "";
                dayView.setText(dayString);

                // Text & Icon
                condView.setText(dt.weatherCodeText);

                // Details prefer description, then text, then weatherCodeText. If all three are
                // null, the details are cleared.
                if (dt.description != null)
                {
                    condViewDetails.setText(f.daytimeForecast.description);
                }
                else if (dt.text != null)
                {
                    condViewDetails.setText(f.daytimeForecast.text);
                }
                else if (dt.weatherCodeText != null)
                {
                    condViewDetails.setText(f.daytimeForecast.weatherCodeText);
                }
                else
                {
                    condViewDetails.setText("");
                }

                // High Temp
                dTemp = f.daytimeForecast.temperature.getValue(tempUnits,
                        tempUnits);

                maxView.setText(String.format(Locale.US, "%d\u00ba", Math.round(dTemp)));

                // Precip
                if (dt.precipitationProbability != null)
                {
                    // Precipitation probability is rounded from the source value, e.g. 39.5 shows
                    // as "40%". When it is missing, " %" is shown.
                    pop =
                        Math.round(dt.precipitationProbability.getSourceValue());

                    popView.setText(String.format(Locale.US, "%d%%", pop));
                }
                else
                {
                    popView.setText(" %");
                }

                // false selects the daytime icon variant; the night block passes true.
                int iconResource = ImageUtil.getSybeMexIcon(dt.weatherCodeValue, false);

                iconView.setImageResource(iconResource);
            }
            else
            {
                titleView.setText("");
                dateView.setText("");
                condView.setText("");
                condViewDetails.setText("");
                maxView.setText("");
                popView.setText("");
                iconView.setImageResource(R.drawable.na);
            }

            // Nighttime Forecast
            dt = f.nighttimeForecast;
            if (dt != null && dt.weatherCodeValue != null)
            {
                String dayString = dt.validBegin != null ? getDaytimeString(dt, timeZone, true, srcFmt) : "";
                nightView.setText(dayString);

                if (dt.weatherCodeText != null)
                {
                    condNightView.setText(dt.weatherCodeText);
                }
                else
                {
                    // Unlike the day block, which sets the weather text directly even when it is
                    // null, the night block shows "---" when the text is missing.
                    condNightView.setText("---");
                }

                if (dt.description != null)
                {
                    condNightViewDetails.setText(f.nighttimeForecast.description);
                }
                else if (dt.text != null)
                {
                    condNightViewDetails.setText(f.nighttimeForecast.text);
                }
                else if (dt.weatherCodeText != null)
                {
                    condNightViewDetails.setText(f.nighttimeForecast.weatherCodeText);
                }
                else
                {
                    condNightViewDetails.setText("");
                }

                // Low Temp
                double dTemp =
                    f.nighttimeForecast.temperature.getValue(tempUnits,
                        tempUnits);
                minView.setText(String.format(Locale.US, "%d\u00ba",
                    Math.round(dTemp)));

                // Precip
                if (dt.precipitationProbability != null)
                {
                    long pop =
                        Math.round(f.nighttimeForecast.precipitationProbability.getSourceValue());

                    // The precipitation drawable is set only when a value exists. The "---%"
                    // branch below leaves the drawable as it was, while a missing night forecast
                    // swaps it to na.
                    popNightView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_pop_8x11, 0, 0, 0);
                    popNightView.setText(String.format(Locale.US, "%d%%", pop));
                }
                else
                {
                    popNightView.setText("---%");
                }

                int iconResource = ImageUtil.getSybeMexIcon(dt.weatherCodeValue, true);

                iconNightView.setImageResource(iconResource);
            }
            else
            {
                iconNightView.setImageResource(R.drawable.na);
                popNightView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.na, 0, 0, 0);
                popNightView.setText("");
                minView.setText("");
                condNightView.setText("");
                nightView.setText("");
                condNightViewDetails.setText("");
            }
        }

        /**
         * Delegates to getBlockView with the adapter's current zone, so a zone changed through
         * setData applies from the next bind.
         */
        public void bind(DailyForecast f)
        {
            getBlockView(f, timeZone);
        }
    }

    /**
     * Today maps to "Today" or "Tonight", and tomorrow maps to "Tomorrow" or "Tomorrow Night". Any
     * other date uses the "EEEE" weekday name, e.g. "Friday" or "Friday Night". night is a boxed
     * Boolean and is unboxed in the checks, so a null would throw.
     */
    private String getDaytimeString(DailyForecast.Forecast forecast,
                                    TimeZone tz,
                                    Boolean night,
                                    SimpleDateFormat srcFmt)
    {
        String ret;
        Date validBegin = forecast.validBegin;
        if (isToday(validBegin, tz))
        {
            if (night)
            {
                ret = "Tonight";
            }
            else
            {
                ret = "Today";
            }
        }
        else if (isTomorrow(validBegin, tz))
        {
            if (night)
            {
                ret = "Tomorrow Night";
            }
            else
            {
                ret = "Tomorrow";
            }
        }
        else
        {
            // srcFmt is the shared holder formatter, so setting its zone here also affects later
            // title formatting; the holder resets the zone before its own use.
            srcFmt.setTimeZone(tz);
            ret = srcFmt.format(validBegin);

            if (night)
            {
                ret += " Night";
            }
        }

        return ret;
    }

    /**
     * setTimeZone after setTime keeps the same instant and recomputes its fields in tz. Both
     * calendars are therefore compared by date, month and year in tz. For example, 23:30 UTC read
     * in a UTC-5 zone falls on 18:30 of that same day.
     */
    private boolean isToday(Date d, TimeZone tz)
    {
        Calendar today = Calendar.getInstance();
        today.setTimeZone(tz);

        Calendar other = Calendar.getInstance();
        other.setTime(d);
        other.setTimeZone(tz);

        return today.get(Calendar.DATE) == other.get(Calendar.DATE) &&
            today.get(Calendar.MONTH) == other.get(Calendar.MONTH) &&
            today.get(Calendar.YEAR) == other.get(Calendar.YEAR);
    }

    private boolean isTomorrow(Date d, TimeZone tz)
    {
        Calendar today = Calendar.getInstance();
        // The day is added while the calendar is still in the device's default zone, and only then
        // are its fields read in tz for the date, month and year comparison.
        today.add(Calendar.DAY_OF_YEAR, 1);
        today.setTimeZone(tz);

        Calendar other = Calendar.getInstance();
        other.setTime(d);
        other.setTimeZone(tz);

        return today.get(Calendar.DATE) == other.get(Calendar.DATE) &&
                today.get(Calendar.MONTH) == other.get(Calendar.MONTH) &&
                today.get(Calendar.YEAR) == other.get(Calendar.YEAR);
    }
}
