/*
 * Decides whether weather can be shown from the stored zip code and weather URL, fetches current
 * weather through NetworkHelper on background threads and shares the result through the static
 * weatherInfo. One five-minute freshness window, tracked by lastUpdated, decides whether the
 * widget path and the listener path refetch or reuse that value. The widget path loads the icon
 * with ImageLoader and then fills the activity's weather views on the UI thread; the listener
 * paths report through OnWeatherLoadedListner instead. Click helpers build intents for the native
 * page, a scheme link or Webkit, and need weatherInfo set by an earlier fetch.
 */
package com.calvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvabex.activity.NativeWeatherPage;
import com.calvabex.activity.OnClickReceiver;
import com.calvabex.activity.Webkit;
import com.calvabex.alerttable.AlertTable;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.ui.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Weather {

    /**
     * In milliseconds: 5 × 60 × 1000 = 300000, compared with the difference of two Date.getTime()
     * values.
     */
    private static final int UPDATE_INTERVAL = 5 * 60 * 1000; // 5minute
    /**
     * Epoch milliseconds of the last fetch that left weather to show; 0 means none yet, which both
     * cache checks treat as stale, so the first call always fetches.
     */
    private static long lastUpdated = 0;
    // When the weather last handed to a page was fetched, an explicit URL's too.
    private static long shownUpdated = 0;
    /**
     * Null until a fetch succeeds. The widget path writes it on its background thread and the
     * listener path writes it on the UI thread; onWeatherClicked requires it to be set.
     */
    public static WeatherInfo weatherInfo;

    /**
     * Returns true only when both the zip code and the weather URL are non-empty and not the text
     * "null" in any case; an exception while reading or checking them yields false.
     */
    public static boolean isWeatherAvailable(Context context){
        boolean available = false;
        try {
            String zipCode = new ConfigPrefs.AppPrefs(context).getZipCode();
            if(zipCode != null && zipCode.length() > 0 && !zipCode.equalsIgnoreCase("null")){
                String weatherUrl = new String(new ConfigPrefs.AppPrefs(context).getWeatherUrl());
                if (weatherUrl.length() > 0 && !weatherUrl.equalsIgnoreCase("null")) {
                    available  = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return available;
    }

    public static void setWeather(final Context activityContext, int holderId, boolean forceRefresh) {
        // When UIUtils rules the widget out, nothing is fetched or drawn at all.
        if (! UIUtils.canShowWeatherWidgetOnSectionFront(activityContext)) {
            return;
        }

        /* only update weather if required */
        Date date = new Date();
        // A forced refresh (forceRefresh) always refetches; otherwise the cached weatherInfo is redrawn
        // while the last fetch is under UPDATE_INTERVAL old, e.g. 4 minutes ago reuses
        // it, 6 minutes ago fetches again.
        final boolean cached = !forceRefresh && lastUpdated > 0 && (date.getTime() - lastUpdated) < UPDATE_INTERVAL;

        // The network fetch and the icon's load must stay off the UI thread; a failed fetch keeps
        // the last weather, which the widget still shows.
        Thread thread = new Thread("GetWeather") {
            @Override
            public void run() {
                try {
                    // On a cache hit fetched is null, so the earlier weatherInfo stays and is
                    // simply redrawn.
                    WeatherInfo fetched = cached ? null : NetworkHelper.getWeather(activityContext, true, "");
                    if (fetched != null) {
                        weatherInfo = fetched;
                    }
                    // A fetch, failed or not, starts the interval again while there is weather to
                    // show; a redraw of the cached weather does not.
                    if (!cached && weatherInfo != null) {
                        lastUpdated = shownUpdated = new Date().getTime();
                    }
                    // Hands over the shared value, cached or newly fetched; while no fetch has
                    // ever succeeded it is null and nothing is drawn.
                    setWeatherInfo(activityContext, weatherInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Runs on the caller's background thread because loadImageSync blocks on the icon download.
     * Nothing is drawn when the info is null or the image fails to load, and the context must be
     * an Activity, or the cast throws and is caught.
     */
    private static void setWeatherInfo(final Context activityContext, WeatherInfo weatherInfo) {
        try {
            if (weatherInfo != null) {
                final Bitmap bitmap = ImageLoader.getInstance().loadImageSync(weatherInfo.mWeatherImage);
                if (bitmap != null) {
                    final Activity activity = (Activity)activityContext;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setWeather(activityContext, activity, bitmap);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the static weatherInfo rather than a parameter, so it shows what the last good fetch
     * stored. Any missing view stops the update at that point and leaves the layout hidden.
     */
    private static void setWeather(final Context context, final Activity activity, Bitmap bitmap) {
        try {
            ImageView weatherImage = (ImageView)activity.findViewById(R.id.weatherImage);

            Resources res = context.getResources();
            BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
            // Scales the bitmap to the screen's density, so the icon keeps a consistent size
            // across screens instead of being drawn at its raw pixel size.
            drawable.setTargetDensity(res.getDisplayMetrics());
            weatherImage.setImageDrawable(drawable);


            // Only non-phone devices look up and fill the city view.
            if(!MFApp.isPhone()) {
                TextView cityName = (TextView) activity.findViewById(R.id.cityName);
                cityName.setText(weatherInfo.mLocation);
                cityName.setTextColor(Color.BLACK);
            }

            TextView temperature = (TextView)activity.findViewById(R.id.temperature);
            // Appends the degree sign to the raw string with no unit, e.g. "72" shows as 72°.
            temperature.setText(weatherInfo.mTemperature + "\u00b0");
            temperature.setTextColor(Color.BLACK);

            View weatherLayout = activity.findViewById(R.id.weatherLayout);
            weatherLayout.setVisibility(View.VISIBLE);

            // lastUpdated is set when a fetch is made, not here, so redrawing the cached weather
            // does not extend the cache.
            Log.e("lastUpdate", " " + lastUpdated);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches from an explicit URL and hands the result to the listener without touching the
     * shared weatherInfo. The callback runs on the UI thread: onWeatherNotLoaded when nothing came.
     */
    public static void setWeather(final Context activityContext,final OnWeatherLoadedListner weatherLoadedListner,final String weatherURl) {
        // Unlike the other overloads there is no cache check, so every call fetches from
        // weatherURl.
        Thread thread = new Thread("GetWeather") {
            @Override
            public void run() {
                try {
                    final WeatherInfo weatherInfo = NetworkHelper.getWeather(activityContext, true,weatherURl);
                    Activity activity = (Activity) activityContext;
                    activity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            if(weatherInfo != null){
                                // Only shownUpdated moves, so getLastUpdated reflects this fetch
                                // while the shared weatherInfo and its five-minute window are left
                                // alone.
                                shownUpdated = new Date().getTime();
                                weatherLoadedListner.onWeatherLoaded(weatherInfo);
                            }else{
                                weatherLoadedListner.onWeatherNotLoaded();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * On a fresh cache the listener is called synchronously on the caller's thread before this
     * returns. Otherwise the callback arrives later on the UI thread, and the context must be an
     * Activity.
     */
    public static void setWeather(final Context activityContext, final OnWeatherLoadedListner weatherLoadedListner, boolean forceRefresh) {

        /* only update weather if required */
        Date date = new Date();
        if (!forceRefresh && lastUpdated > 0 && (date.getTime() - lastUpdated) < UPDATE_INTERVAL ) {
            weatherLoadedListner.onWeatherLoaded();
            return;
        }

        Thread thread = new Thread("GetWeather") {
            @Override
            public void run() {
                try {
                    // A fetched weather updates the shared weatherInfo, which listeners read through
                    // the no-argument callback; a failed fetch keeps the last one.
                    final WeatherInfo fetched = NetworkHelper.getWeather(activityContext, true,"");

                    Activity activity = (Activity) activityContext;
                    // weatherInfo and both timestamps are written inside this Runnable, so a
                    // listener reading Weather.weatherInfo in onWeatherLoaded sees the new value.
                    activity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            if(fetched != null){
                                weatherInfo = fetched;
                                lastUpdated = shownUpdated = new Date().getTime();
                                weatherLoadedListner.onWeatherLoaded();
                            }else{
                                // lastUpdated stays, so the next call retries.
                                weatherLoadedListner.onWeatherNotLoaded();
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failure in the fetch or in the cast to Activity is only printed, and
                    // neither callback runs.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * In this class the WeatherInfo form is called only by the explicit-URL overload; the
     * no-argument form signals that Weather.weatherInfo holds the data.
     */
    public interface OnWeatherLoadedListner{
        public void onWeatherLoaded(WeatherInfo pWeatherInfo);
        public void onWeatherLoaded();
        public void onWeatherNotLoaded();
    }

    public static void showWeatherDetailPage(Context activityContext, String weatherUrl) {
        Intent intent = new Intent(activityContext , NativeWeatherPage.class);
        intent.putExtra("weatherUrl",weatherUrl);
        // NEW_TASK lets a non-Activity context start the page; CLEAR_TOP finishes any activities
        // above an existing instance so that it comes to the top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityContext.startActivity(intent);
    }

    /**
     * weatherInfoLocal must not be null. The "url" extra carries the "nativeWeather" marker when
     * native data exists; otherwise it carries the details URL, which may be null.
     */
    public static Intent getIntentOnWidgetClick(Context context, WeatherInfo weatherInfoLocal) {
        Intent launchPendingIntent = new Intent(context, OnClickReceiver.class);
        if(weatherInfoLocal.hasNativeWeatherInfo){
            launchPendingIntent.putExtra("url", "nativeWeather");
        }else{
            launchPendingIntent.putExtra("url", weatherInfoLocal.mWeatherDetailsUrl);
        }
        launchPendingIntent.setAction("com.calvabex.weather.action.APPWIDGET_ONCLICKED");
        return launchPendingIntent;
    }

    public static void onWeatherClicked(Context activityContext) {
        if(weatherInfo.hasNativeWeatherInfo){
            showWeatherDetailPage(activityContext, "");
        }else if(weatherInfo.mWeatherDetailsUrl != null && weatherInfo.mWeatherDetailsUrl.startsWith("scheme://")){
            AlertTable.getSchemeDetails((Activity)activityContext, weatherInfo.mWeatherDetailsUrl);
        }else{
            openWebKit(activityContext, weatherInfo.mWeatherDetailsUrl, "");
        }
    }
    
    public static void openWebKit(Context activityContext, String url, String titleStr) {
        Intent intent = new Intent(activityContext, Webkit.class);
        intent.putExtra("WebKitUrl",url);
        // The title is added only when non-empty, so callers passing "" leave the extra absent.
        if (!TextUtils.isEmpty(titleStr)) {
            intent.putExtra("Title",titleStr);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityContext.startActivity(intent);
    }

    /**
     * shownUpdated starts at 0, so before any update this formats the epoch start in the local time
     * zone.
     */
    public static String getLastUpdated(Context context) {
        String timeStamp = "";
        int is24 = 0;
        SimpleDateFormat sdf;
        try {
            // A missing setting leaves is24 at 0, which picks the 12-hour format below.
            is24 = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.TIME_12_24);
        } catch (Settings.SettingNotFoundException ex) {
            Log.w("MF",
                    "updateSectionTimestamp(): could not get system default time format");
        }

        // Only the value 24 picks the 24-hour pattern; for example 15:05 prints as 15:05 there and
        // as 3:05 PM otherwise, with the AM/PM text taken from the default locale.
        if (is24 == 24)
            sdf = new SimpleDateFormat("MM/dd/yy H:mm", Locale.getDefault()); // 24 hrs
        else
            sdf = new SimpleDateFormat("MM/dd/yy h:mm a", Locale.getDefault()); // 12 hrs

        // shownUpdated is set by the widget path, the listener path and successful explicit-URL
        // fetches, so the text follows whichever of these wrote last.
        timeStamp = "Updated: "+sdf.format(shownUpdated);
        return timeStamp;
    }

    /**
     * Plain holder of station forecast strings, with no behaviour of its own.
     */
    public static class StationForecast{
        public String anchorPhoto;
        public String videoForecastThumbnailUrl;
        public String videoForecastUrl;
        public String anchorName;
        public String lastUpdatedTime;
        public String forecastDetail;
    }

    /**
     * mWeatherImage is the image URI handed to ImageLoader, mTemperature is drawn with a degree
     * sign, and hasNativeWeatherInfo makes click handling prefer the native page over
     * mWeatherDetailsUrl.
     */
    public static class WeatherInfo{
        public String mLocation;
        public String mConditionText;
        public String mTemperature;
        public String mWeatherImage;
        public String mWeatherDetailsUrl = null;

        public CurrentWeather currentWeatherInfo = null;
        /**
         * The hourly and daily lists start null rather than empty.
         */
        public ArrayList<HourWeather> hourWeathers;
        public ArrayList<DayWeather>  dayWeathers;
        public StationForecast stationForecast = null;
        public String radar = null;
        public boolean hasNativeWeatherInfo = false;
    }

    /**
     * Every value is kept as a string; this class does no unit conversion or parsing.
     */
    public static class CurrentWeather{
        public String windspeedKmph;
        public String cloudcover;
        public String moonrise;
        public String titleDescription;
        public String pressure;
        public String tempF;
        public String precipMM;
        public String weatherDesc;
        public String tempHigh;
        public String tempC;
        public String tempLow;
        public String location;
        public String moonPhase;
        public String visibility;
        public String obsTime;
        public String winddir16Point;
        public String windspeedMiles;
        public String sunset;
        public String humidity;
        public String moonset;
        public String winddirDegree;
        public String weatherIconUrl;
        public String tempRealFeel;
        public String sunrise;
    }

    /**
     * Plain per-hour string holder.
     */
    public static class HourWeather{
        public String date;
        public String windspeedMiles;
        public String precipMM;
        public String winddirection;
        public String time;
        public String weatherDesc;
        public String temp;
        public String humidity;
        public String weatherIconUrl;
    }

    /**
     * Plain per-day string holder, with both Fahrenheit and Celsius extremes as strings.
     */
    public static class DayWeather{
        public String precipMM;
        public String winddir16Point;
        public String windspeedMiles;
        public String weatherDesc;
        public String tempMaxF;
        public String tempMinF;
        public String tempMinC;
        public String weatherCode;
        public String tempMaxC;
        public String winddirDegree;
        public String winddirection;
        public String date;
        public String windspeedKmph;
        public String weatherIconUrl;
    }

    /**
     * Opens up the baron weather App
     * @param context
     * @param _ITLWeatherView
     */
    public static void openSybeMex(Context context, final SectionHandler.NewsSection _ITLWeatherView) {
        try {
            // The instance is set before any launch, even when mUrl matches none of the three
            // screens and nothing opens.
            SybeMexHelper.setBaronInstance(context);
            // mUrl is compared case-insensitively with "forecast", "alerts" and "map".
            // mDfpBannerAd goes third for the forecast and fourth for the map, and a null mUrl
            // throws and is caught.
            if (_ITLWeatherView.mUrl.equalsIgnoreCase("forecast")) {
                SybeMexHelper.launchBaron(context,
                        Utils.BaronType.FORECAST, _ITLWeatherView.mDfpBannerAd,"");
            } else if (_ITLWeatherView.mUrl.equalsIgnoreCase("alerts")) {
                SybeMexHelper.launchBaron(context,
                        Utils.BaronType.ALERTS, "","");
            } else if (_ITLWeatherView.mUrl.equalsIgnoreCase("map")) {
                SybeMexHelper.launchBaron(context,
                        Utils.BaronType.RADAR, "",_ITLWeatherView.mDfpBannerAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openWSIWeather(Context context, SectionHandler.NewsSection _ITLWeatherView){}
}
