/*
 * Shows a weather screen with current conditions, an optional station text forecast and inline
 * video, an optional radar link, and horizontal hourly and vertical weekly lists, and can show a
 * banner ad. Loading starts in onResume and on swipe-to-refresh through Weather.setWeather, with
 * the activity passed as its listener. The onWeatherLoaded and onWeatherNotLoaded callbacks then
 * hide the progress bar and hand the data to setValues, which fills or hides each section. Video
 * playback shares the fields inlineExoPlayer, vdoPlayer, rootView and isFullScreen among
 * playVideo, the lifecycle methods, toggleFullScreen and onConfigurationChanged.
 */
package com.calvabex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvabex.ads.AdUtils;
import com.calvabex.exoplayer.InlineVideoPlayer;
import com.calvabex.mflib_common.R;
import com.calvabex.network.NetworkHelper;
import com.calvabex.presenter.onAdContainerReadyListener;
import com.calvabex.ui.UIUtils;
import com.calvabex.utils.MFApp;
import com.calvabex.utils.Utils;
import com.calvabex.utils.Weather;

import java.util.ArrayList;

/**
 * This class is used to display weather details(current weather,hrly weekly forecasts ,stationforecast
 * and video forecast if available)
 **/

public class NativeWeatherPage extends MFActivity implements onAdContainerReadyListener, SwipeRefreshLayout.OnRefreshListener, Weather.OnWeatherLoadedListner {

    /**
     * View references below are filled once by setUPUI in onCreate and rewritten each time
     * setValues runs.
     */
    private TextView mBadgeTxt;
    /*Current Weather widgets*/
    private TextView mLocation;
    private TextView mCurDayNight;
    private ImageView mCurIcon;
    private TextView mCurDegree;
    private TextView mCurCondition;
    private TextView mCurWind;
    private TextView mCurWindDir;
    private TextView mCurHumidityval;
    private TextView mCurPressureval;
    private TextView mFeelsLikeTxt;
    /*Hourly weather view*/
    private RecyclerView recyclerViewHr;
    private HourlyForecastViewAdapter mHourlyAdapter;
    /*Weekly weather view*/
    private RecyclerView recyclerView;
    private DailyForecastViewAdapter mWeeklyAdapter;
    /*Station Weather view*/
    private TextView mForecasttxt;
    /*Video weather view*/
    private TextView radar;
    /**
     * Container for the video forecast; createPlayer attaches the player view here and the
     * fullscreen and rotation code move it in and out.
     */
    private ViewGroup rootView;
    /**
     * True while fullscreen (landscape) is requested; flipped by toggleFullScreen and by
     * onBackPressed.
     */
    private boolean isFullScreen;
    /**
     * Replaced with a new instance on each play tap; null until the first tap, which is why every
     * lifecycle method checks it.
     */
    private InlineVideoPlayer inlineExoPlayer;
    /**
     * Inflated once by createPlayer and reused for later plays.
     */
    private PlayerView vdoPlayer;
    private ImageView imgView;
    private ProgressBar progressBar;
    private TextView doneTxt;
    /**
     * Looked up lazily by getRefreshLayout, so use that method instead of this field.
     */
    private PullToRefresh mRefreshLayout;

    private TextView txtTimestamp;
    /**
     * Optional "weatherUrl" intent extra; when present it is passed to Weather.setWeather instead
     * of the boolean overload.
     */
    private String weatherUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The refresh layout and views are bound before any data arrives, because the data
        // callbacks write straight into these fields.
        setContentView(R.layout.native_weather_page);
        getRefreshLayout();
        setUPUI();
        // No data is requested here; onResume starts the load, so every return to the foreground
        // fetches again.
        weatherUrl = getIntent().getStringExtra("weatherUrl");
    }

    /**
     * This method is used to get weather data
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Online, the content is hidden behind the progress bar until a Weather callback shows it
        // again. Offline, the cached Weather.weatherInfo is shown if there is one, with a snackbar
        // saying it is cached.
        if (NetworkHelper.isNetworkConnected(this, false)) {
            findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.main_layout_weather).setVisibility(View.GONE);
            if (!TextUtils.isEmpty(weatherUrl)) {
                Weather.setWeather(this, this, weatherUrl);
            } else {
                // onResume passes false here, while onRefresh passes true for the same call.
                Weather.setWeather(this, this, false);
            }
        } else {
            if (Weather.weatherInfo != null) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                findViewById(R.id.main_layout_weather).setVisibility(View.VISIBLE);
                setValues(Weather.weatherInfo);
                showSnackBar("Error fetching data from server. Loading app with cached data...");

            } else {
                showSnackBar("Cannot connect to internet. Please try again later...");
            }
        }
        if (inlineExoPlayer != null) {
            // On API 23 and below the video resumes here; above 23 it resumes in onStart. Each
            // version resumes in only one of the two callbacks.
            if ((Util.SDK_INT <= 23)) {
                if (inlineExoPlayer != null)
                    inlineExoPlayer.resumeVideo();
            }
        }

    }

    /**
     * This method is used manage back button click
     **/
    @Override
    public void onBackPressed() {
        if (isFullScreen) {
            // Only requests portrait; the player is moved back under rootView by the portrait
            // branch of onConfigurationChanged, not here.
            exitFullScreen();
            isFullScreen = !isFullScreen;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * This method is used to resume video
     **/
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            if (inlineExoPlayer != null) {
                inlineExoPlayer.resumeVideo();
            }
        }
    }

    /**
     * This method is used to pause video
     **/
    @Override
    public void onPause() {
        // Pausing in both onPause and onStop covers both API paths used for resuming.
        super.onPause();
        if (inlineExoPlayer != null)
            inlineExoPlayer.pauseVideo();
    }

    /**
     * This method is used to pause video
     **/
    @Override
    public void onStop() {
        super.onStop();
        if (inlineExoPlayer != null)
            inlineExoPlayer.pauseVideo();
    }

    /**
     * This method is used to release video
     **/
    @Override
    public void onDestroy() {
        // Pauses and then releases the player and its ads loader. Any exception from these calls
        // is ignored so that super.onDestroy is still reached.
        if (inlineExoPlayer != null) {
            try {
                inlineExoPlayer.pauseVideo();
                inlineExoPlayer.releasePlayer();
                inlineExoPlayer.releaseAdsLoader();
            } catch (Exception e) {

            }
        }
        super.onDestroy();
    }

    /**
     * This method is used to setup initial UI
     **/
    private void setUPUI() {
        mBadgeTxt = findViewById(R.id.badgetxt);
        /*current weather*/
        mLocation = findViewById(R.id.location);
        mCurIcon = findViewById(R.id.curimage);
        mFeelsLikeTxt = findViewById(R.id.feels_like);
        mCurDegree = findViewById(R.id.cur_degree);
        mCurCondition = findViewById(R.id.cur_condition);
        mCurDayNight = findViewById(R.id.day_temperature);
        mCurWind = findViewById(R.id.wind);
        mCurWindDir = findViewById(R.id.wind_direction);
        mCurHumidityval = findViewById(R.id.humidity);
        mCurPressureval = findViewById(R.id.pressure);
        /*daily Weather Information*/
        mForecasttxt = findViewById(R.id.forecast_txt);
        /*video widgets*/
        radar = findViewById(R.id.radar_title);
        rootView = findViewById(R.id.video_forecast_layout);
        /*hourly forecast widget*/
        recyclerViewHr = findViewById(R.id.hourly_forecast);
        /*weekly forecast widget*/
        recyclerView = findViewById(R.id.weekly_forecast);
        doneTxt = findViewById(R.id.done);
        // The Done button acts like the back key, so it also leaves fullscreen before it closes
        // the screen.
        UIUtils.setAppColor(doneTxt);

        doneTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Set values from the weather info, falling back to the cached one
     **/
    private void setValues(Weather.WeatherInfo w) {
        // A null argument makes every field fall back to the cached Weather.weatherInfo. If both
        // are null, this throws a NullPointerException. Weather without a station forecast shows
        // neither text forecast nor video.
        setCurrentWeatherUI(w == null ? Weather.weatherInfo.currentWeatherInfo : w.currentWeatherInfo);
        // A missing station forecast is replaced by an empty instance so the three field reads
        // below need no null checks.
        Weather.StationForecast stationForecast = (w == null ? Weather.weatherInfo.stationForecast : w.stationForecast);
        if (stationForecast == null)
            stationForecast = new Weather.StationForecast();
        String forecastVideoUrl = stationForecast.videoForecastUrl;
        String videoForecastThumbnail = stationForecast.videoForecastThumbnailUrl;
        setVideoForecast(forecastVideoUrl, videoForecastThumbnail);
        String weatherForecast = stationForecast.forecastDetail;
        setWeatherForecastTextLayout(weatherForecast);
        // The "today forecast" heading and its divider are hidden only when both the text forecast
        // and the video URL are empty. For example, a video with no text still shows them.
        if (isForecastTxtEmpty(weatherForecast) && isVideoUrlEmpty(forecastVideoUrl)) {
            findViewById(R.id.today_forecast_txt).setVisibility(View.GONE);
            findViewById(R.id.divider1).setVisibility(View.GONE);
        } else {
            findViewById(R.id.today_forecast_txt).setVisibility(View.VISIBLE);
            findViewById(R.id.divider1).setVisibility(View.VISIBLE);
        }
        String radarLink = (w == null ? Weather.weatherInfo.radar : w.radar);
        setRadarLink(radarLink);
        ArrayList<Weather.HourWeather> hourWeathers = (w == null ? Weather.weatherInfo.hourWeathers : w.hourWeathers);
        setHourForecast(hourWeathers);
        ArrayList<Weather.DayWeather> dayWeathers = (w == null ? Weather.weatherInfo.dayWeathers : w.dayWeathers);
        setWeekForecast(dayWeathers);
        // Called on every setValues, so each load or refresh asks for a banner again; the activity
        // receives it in onAdContainerReady.
        AdUtils.initBannerAdWaterFall(this, null, this, true);
    }

    /**
     * This method is used to set radarlink if available
     **/

    private void setRadarLink(final String radarLink) {
        // A null or empty link hides both the radar row and its divider.
        if (!TextUtils.isEmpty(radarLink)) {
            radar.setVisibility(View.VISIBLE);
            findViewById(R.id.divider2).setVisibility(View.VISIBLE);
            final String radarLabel = "Interactive Radar " + "Click here ";
            final Spannable spannable = new SpannableString(radarLabel);
            final String clickHere = "Click here";
            // Colours the "Click here" part blue. indexOf gives 18 and the end is 29, which is the
            // full label length, so the span also covers the trailing space.
            spannable.setSpan(new ForegroundColorSpan(Color.BLUE), radarLabel.indexOf(clickHere), ("Interactive Radar Click here ").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            radar.setText(spannable);
            radar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(NativeWeatherPage.this, Webkit.class);
                    intent.putExtra("WebKitUrl", radarLink);
                    intent.putExtra("Title", "Radar");
                    // CLEAR_TOP is set so that, if a Webkit activity is already in the task, the
                    // activities above it are cleared and the stack does not grow with each tap.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        } else {
            radar.setVisibility(View.GONE);
            findViewById(R.id.divider2).setVisibility(View.GONE);
        }
    }

    /**
     * This method is used to set video forecast
     **/
    private void setVideoForecast(final String forecastVideoUrl, final String videoForecastThumbnailUrl) {
        // With no video URL the title and container are hidden and no thumbnail is loaded;
        // otherwise the thumbnail is shown with a play icon, and a tap starts playback.
        if (isVideoUrlEmpty(forecastVideoUrl)) {
            findViewById(R.id.video_title).setVisibility(View.GONE);
            findViewById(R.id.video_forecast_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.video_title).setVisibility(View.VISIBLE);
            findViewById(R.id.video_forecast_layout).setVisibility(View.VISIBLE);
            // progressBar is looked up here, not in setUPUI, and is later handed to the player in
            // playVideo.
            progressBar = rootView.findViewById(R.id.vdoLoading);
            rootView.findViewById(R.id.playIcon).setVisibility(View.VISIBLE);
            imgView = findViewById(R.id.featureImage);
            DisplayImageOptions options = Utils.getImageOptions();
            ImageLoader.getInstance().displayImage(videoForecastThumbnailUrl, imgView, options);
            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing when the network check fails.
                    if (NetworkHelper.isNetworkConnected(NativeWeatherPage.this, true)) {
                        playVideo(forecastVideoUrl, videoForecastThumbnailUrl);
                    }
                }
            });
        }
    }

    /**
     * This method is used to set hourly  weather forecast
     **/
    private void setHourForecast(ArrayList<Weather.HourWeather> hourWeathers) {
        // A null or empty list hides the title, divider and list. An existing adapter is only
        // notified, not replaced.
        if (hourWeathers == null || hourWeathers.size() == 0) {
            findViewById(R.id.hourly_title).setVisibility(View.GONE);
            recyclerViewHr.setVisibility(View.GONE);
            findViewById(R.id.divider3).setVisibility(View.GONE);
            if (mHourlyAdapter != null)
                mHourlyAdapter.notifyDataSetChanged();
        } else {
            findViewById(R.id.hourly_title).setVisibility(View.VISIBLE);
            findViewById(R.id.divider3).setVisibility(View.VISIBLE);
            recyclerViewHr.setVisibility(View.VISIBLE);
            recyclerViewHr.setHasFixedSize(true);
            recyclerViewHr.setFocusable(false);
            // A new layout manager and adapter are made on each load, so the list always shows the
            // latest hourWeathers.
            LinearLayoutManager mLayoutManagerHr = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerViewHr.setLayoutManager(mLayoutManagerHr);
            mHourlyAdapter = new HourlyForecastViewAdapter(this, hourWeathers);
            recyclerViewHr.setAdapter(mHourlyAdapter);
        }
    }

    /**
     * This method is used to set weekly forecast
     **/
    private void setWeekForecast(ArrayList<Weather.DayWeather> dayWeathers) {
        // Same handling as the hourly list: empty or null hides the section, otherwise a fresh
        // vertical adapter is set.
        if (dayWeathers == null || dayWeathers.size() == 0) {
            findViewById(R.id.weekly_title).setVisibility(View.GONE);
            findViewById(R.id.divider4).setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            if (mWeeklyAdapter != null)
                mWeeklyAdapter.notifyDataSetChanged();
        } else {
            findViewById(R.id.weekly_title).setVisibility(View.VISIBLE);
            findViewById(R.id.divider4).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setHasFixedSize(true);
            recyclerView.setFocusable(false);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            mWeeklyAdapter = new DailyForecastViewAdapter(this, dayWeathers);
            recyclerView.setAdapter(mWeeklyAdapter);
            // Nested scrolling is turned off so that scrolling is handled by the enclosing scroll
            // container rather than by this list.
            recyclerView.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Check if video forecast is available or not
     **/
    private boolean isVideoUrlEmpty(String videoUrl) {
        return TextUtils.isEmpty(videoUrl);
    }

    /**
     * This method is used to set station forecast if available
     **/

    private void setWeatherForecastTextLayout(String weatherForecast) {
        // The forecast title and text are shown or hidden together, driven by the same empty check
        // that setValues uses.
        if (isForecastTxtEmpty(weatherForecast)) {
            mForecasttxt.setVisibility(View.GONE);
            findViewById(R.id.forecast_title).setVisibility(View.GONE);
        } else {
            findViewById(R.id.forecast_title).setVisibility(View.VISIBLE);
            mForecasttxt.setVisibility(View.VISIBLE);
            mForecasttxt.setText(weatherForecast);
        }
    }

    /**
     * Check if forecastTxt is empty or not
     **/
    private boolean isForecastTxtEmpty(String forecastTxt) {
        return TextUtils.isEmpty(forecastTxt);
    }

    /**
     * This method is used to set data in current weather view
     **/
    private void setCurrentWeatherUI(Weather.CurrentWeather currentWeatherInfo) {
        // A null argument leaves every current-weather view unchanged.
        if (currentWeatherInfo != null) {
            mBadgeTxt.setText(currentWeatherInfo.titleDescription);
            mLocation.setText(currentWeatherInfo.location);
            // The temperature is written only when it is non-empty, with a degree sign appended;
            // an empty value keeps what the view showed before.
            if (!TextUtils.isEmpty(currentWeatherInfo.tempF))
                mCurDegree.setText(currentWeatherInfo.tempF + "\u00b0");
            ImageLoader.getInstance().displayImage(currentWeatherInfo.weatherIconUrl,
                    mCurIcon, Utils.getImageOptions());
            mCurCondition.setText(currentWeatherInfo.weatherDesc);
            // Only tempLow is checked. For example, tempLow "55" and tempHigh "70" give "55° /
            // 70°".
            if (!TextUtils.isEmpty(currentWeatherInfo.tempLow))
                mCurDayNight.setText(currentWeatherInfo.tempLow + "\u00b0" + " / " + currentWeatherInfo.tempHigh + "\u00b0");

            // An empty value turns into a single space after the label. The span runs from 0 to
            // the index of ':', so in "Feels Like : 60° " characters 0 to 10 ("Feels Like ") are
            // dark gray. The four rows below build their text the same way.
            final String tempRealFeel = "Feels Like : " + (TextUtils.isEmpty(currentWeatherInfo.tempRealFeel) ? " " : currentWeatherInfo.tempRealFeel + "\u00b0" + " ");
            final Spannable feels_like = new SpannableString(tempRealFeel);
            feels_like.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, tempRealFeel.indexOf(":"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mFeelsLikeTxt.setText(feels_like);

            // The wind speed unit comes from the milesperHr string resource and is added only when
            // a speed is present.
            final String curWind = "Wind Speed : " + (TextUtils.isEmpty(currentWeatherInfo.windspeedMiles) ? " " : currentWeatherInfo.windspeedMiles + " " + getString(R.string.milesperHr));
            final Spannable wind_speed = new SpannableString(curWind);
            wind_speed.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, curWind.indexOf(":"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCurWind.setText(wind_speed);

            final String curWindDir = "Wind Direction : " + (TextUtils.isEmpty(currentWeatherInfo.winddir16Point) ? " " : currentWeatherInfo.winddir16Point);
            final Spannable wind_dir = new SpannableString(curWindDir);
            wind_dir.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, curWindDir.indexOf(":"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCurWindDir.setText(wind_dir);

            // The humidity value gets " %" appended, so "80" becomes "Humidity : 80 %".
            final String humidity = "Humidity : " + (TextUtils.isEmpty(currentWeatherInfo.humidity) ? " " : currentWeatherInfo.humidity + " %");
            final Spannable humidity_txt = new SpannableString(humidity);
            humidity_txt.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, humidity.indexOf(":"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCurHumidityval.setText(humidity_txt);

            // The pressure unit comes from the pressureUnit string resource.
            final String pressure = "Pressure : " + (TextUtils.isEmpty(currentWeatherInfo.pressure) ? " " : currentWeatherInfo.pressure + " " + getString(R.string.pressureUnit));
            final Spannable pressure_txt = new SpannableString(pressure);
            pressure_txt.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, pressure.indexOf(":"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mCurPressureval.setText(pressure_txt);
        }
    }

    //Hourly forecast adapter
    private class HourlyForecastViewAdapter extends RecyclerView.Adapter<HourlyForecastViewAdapter.ViewHolder> {
        /**
         * Binds one hourly entry per cell: time, temperature with a degree sign, precipitation (or
         * hidden) and an icon.
         */
        private LayoutInflater mInflater;
        private ArrayList<Weather.HourWeather> hourlyForecast;

        // data is passed into the constructor
        public HourlyForecastViewAdapter(Context context, ArrayList<Weather.HourWeather> hourlyForecast) {
            mInflater = LayoutInflater.from(context);
            // Keeps the list as it is passed in; getItemCount reads it directly, so it must not be
            // null.
            this.hourlyForecast = hourlyForecast;

        }

        // inflates the cell layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.hourly_forecast_layout, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        // binds the data to the TextView in each cell
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // The null check is already done by TextUtils.isEmpty, which treats null as empty.
                if (hourlyForecast.get(position).date != null && !TextUtils.isEmpty(hourlyForecast.get(position).date)) {
                    holder.dayTextView.setText(hourlyForecast.get(position).date);

                }
                if (!TextUtils.isEmpty(hourlyForecast.get(position).temp)) {
                    holder.maxTempTextView.setText(hourlyForecast.get(position).temp + "\u00b0");

                }
                // Precipitation is shown with " %" when present, and the view is hidden otherwise,
                // so cell heights change with the data.
                if (!TextUtils.isEmpty(hourlyForecast.get(position).precipMM)) {
                    holder.precipTextView.setText(hourlyForecast.get(position).precipMM + " %");
                    holder.precipTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.precipTextView.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(hourlyForecast.get(position).weatherIconUrl,
                        holder.weatherIcon, Utils.getImageOptions());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // total number of cells
        @Override
        public int getItemCount() {
            return hourlyForecast.size();
        }

        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView weatherIcon;
            private TextView windTextView;
            private TextView dayTextView;
            private TextView maxTempTextView;
            private TextView precipTextView;

            /**
             * Looks up the four cell views once, so binding does not repeat findViewById.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                dayTextView = itemView.findViewById(R.id.time);
                maxTempTextView = itemView.findViewById(R.id.degree);
                weatherIcon = itemView.findViewById(R.id.icon);
                precipTextView = itemView.findViewById(R.id.precipchance);
            }
        }
    }

    //Weekly forecast adapter
    private class DailyForecastViewAdapter extends RecyclerView.Adapter<DailyForecastViewAdapter.ViewHolder> {
        /**
         * Binds one day per row: date, high and low temperature, precipitation percent and an
         * icon.
         */
        private final LayoutInflater mInflater;
        private ArrayList<Weather.DayWeather> weekForecast;

        // data is passed into the constructor
        public DailyForecastViewAdapter(Context context, ArrayList<Weather.DayWeather> weekForecast) {
            this.mInflater = LayoutInflater.from(context);
            this.weekForecast = weekForecast;
        }

        // inflates the cell layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.weekly_forecast_layout, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (weekForecast.get(position).date != null)
                holder.dayTextView.setText(weekForecast.get(position).date);
            // The leading letter is shrunk to the weatherSmallestTxtsize dimension. For example,
            // "H 72°" has the span on [0,1), covering just "H"; the low temperature is handled the
            // same way with "L".
            if (!TextUtils.isEmpty(weekForecast.get(position).tempMaxF)) {
                SpannableString maxTemp =
                        new SpannableString("H " + weekForecast.get(position).tempMaxF + "\u00b0");
                maxTemp.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.weatherSmallestTxtsize)), 0, "H".length(), 0);
                holder.maxTempTextView.setText(maxTemp);
            }
            if (!TextUtils.isEmpty(weekForecast.get(position).tempMinF)) {
                SpannableString minTemp = new SpannableString("L " + weekForecast.get(position).tempMinF + "\u00b0");
                minTemp.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.weatherSmallestTxtsize)), 0, "L".length(), 0);
                holder.minTempTextView.setText(minTemp);
            }
            if (!TextUtils.isEmpty(weekForecast.get(position).precipMM)) {
                // The percent text comes from a string resource, unlike the hourly cell, which
                // appends " %".
                holder.conditionTextView.setText(weekForecast.get(position).precipMM + " " + getResources().getString(R.string.percent));
            }
            // The icon is requested for every bind, even when the URL is empty; the ImageLoader
            // options decide what shows then.
            ImageLoader.getInstance().displayImage(weekForecast.get(position).weatherIconUrl,
                    holder.weatherIcon, Utils.getImageOptions());
        }

        // total number of cells
        @Override
        public int getItemCount() {
            return weekForecast.size();
        }

        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView weatherIcon;
            public TextView dayTextView;
            public TextView minTempTextView;
            public TextView maxTempTextView;
            public TextView conditionTextView;
            public View divider;

            /**
             * Maps the row layout's views once per holder; the ids match weekly_forecast_layout.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                dayTextView = itemView.findViewById(R.id.day);
                minTempTextView = itemView.findViewById(R.id.minTemp);
                maxTempTextView = itemView.findViewById(R.id.maxTemp);
                weatherIcon = itemView.findViewById(R.id.icon);
                conditionTextView = itemView.findViewById(R.id.precipchance);
                divider = itemView.findViewById(R.id.divider);
            }
        }
    }

    /**
     * This method is used to play the forecast video inline
     **/
    private void playVideo(final String forecastVideoUrl, final String videoForecastThumbnailUrl) {
        // A new InlineVideoPlayer is made on every tap, so the one before is released first; the
        // PlayerView is reused through createPlayer.
        rootView.findViewById(R.id.playIcon).setVisibility(View.GONE);
        // Releasing first stops the earlier player before its reference is overwritten.
        if (inlineExoPlayer != null)
            inlineExoPlayer.releasePlayer();
        inlineExoPlayer = new InlineVideoPlayer();
        vdoPlayer = createPlayer(this);
        vdoPlayer.setVisibility(View.VISIBLE);

        // loadImageSync blocks, so the thumbnail is fetched on a worker thread, and the artwork is
        // set back on the UI thread because views may only be touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DisplayImageOptions imageOptions = Utils.getImageOptions();
                final Bitmap bmp = ImageLoader.getInstance().loadImageSync(videoForecastThumbnailUrl, imageOptions);
                NativeWeatherPage.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vdoPlayer.setDefaultArtwork(new BitmapDrawable(getResources(), bmp));
                    }
                });
            }
        }).start();
        // Playback setup does not wait for the artwork thread; the artwork is applied whenever the
        // bitmap arrives.
        inlineExoPlayer.create(NativeWeatherPage.this, vdoPlayer, forecastVideoUrl, videoForecastThumbnailUrl, "", "", progressBar, "", "");
        inlineExoPlayer.initializePlayer(0);

    }

    /**
     * This method is used to create player view
     **/

    private PlayerView createPlayer(Context context) {
        // The player view is inflated and added to rootView only once, and later calls return the
        // same view. The fullscreen toggle listener is also attached only once.
        if (vdoPlayer == null) {
            vdoPlayer = (PlayerView) View.inflate(context, R.layout.exo_player_view_whiz, null);
            rootView.addView(vdoPlayer);
            vdoPlayer.findViewById(R.id.exo_fullscreen_toggle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleFullScreen();
                }
            });
        }
        return vdoPlayer;
    }

    /**
     * This method is used to toggle between fullscreen and normal video
     **/

    private void toggleFullScreen() {
        // Leaving fullscreen requests portrait and puts the player back under rootView. addView
        // throws if the view already has a parent, which the catch absorbs.
        if (isFullScreen) {
            exitFullScreen();
            try {
                rootView.addView(vdoPlayer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Entering fullscreen detaches the player from rootView before asking for landscape,
            // so onConfigurationChanged can add it to main_layout.
            rootView.removeView(vdoPlayer);
            enterFullScreen();
        }
        // The flag is flipped after either branch, so it always tracks which mode was last
        // requested.
        isFullScreen = !isFullScreen;


    }

    /**
     * This method is used to manage rotation function
     * @param newConfig new configuration to be used
     **/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the player is placed full size and centred in main_layout, on top of the
        // other views. The catch absorbs the cases where there is no player yet or it still has a
        // parent.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                vdoPlayer.setLayoutParams(params);
                ((RelativeLayout) findViewById(R.id.main_layout)).addView(vdoPlayer);
                vdoPlayer.bringToFront();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Portrait moves the player back under rootView, when there is a player that is not
        // already there.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && vdoPlayer != null && vdoPlayer.getParent() != rootView) {
            ((RelativeLayout) findViewById(R.id.main_layout)).removeView(vdoPlayer);
            // This portrait branch is also what restores the player after onBackPressed or Done
            // leave fullscreen.
            rootView.addView(vdoPlayer);

        }
    }


    /**
     * This method is used to set orientation to landscape
     **/
    public void enterFullScreen() {
        // Fullscreen is reached only through the orientation request; onConfigurationChanged does
        // the actual relayout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * This method is used to exit fullscreen
     **/

    public void exitFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Looks up the swipe layout once and sets this activity as its refresh listener; later calls
     * return the same instance.
     */
    private PullToRefresh getRefreshLayout() {
        if (mRefreshLayout == null) {
            mRefreshLayout = findViewById(R.id.swipe_container);
            mRefreshLayout.setOnRefreshListener(this);
            // Configure the refreshing colors
            mRefreshLayout.setColorSchemeResources(R.color.blue,
                    R.color.green,
                    R.color.orange,
                    android.R.color.white);
            mRefreshLayout.setProgressBackgroundColor(R.color.gray);
            // Devices for which MFApp.isPhone returns false get the large refresh spinner.
            if (!MFApp.isPhone())
                mRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        }

        return mRefreshLayout;
    }

    /**
     * This method  is used manage swipe refresh
     **/
    @Override
    public void onRefresh() {

        // Offline, the spinner is stopped at once and a snackbar explains; online, the spinner
        // keeps going until one of the Weather callbacks hides it.
        if (!NetworkHelper.isNetworkConnected(this, false)) {
            getRefreshLayout().hide();
            showSnackBar("Cannot connect to internet. Please try again later...");
        } else {
            if (!TextUtils.isEmpty(weatherUrl)) {
                Weather.setWeather(this, this, weatherUrl);
            } else {
                Weather.setWeather(this, this, true);
            }
        }
    }

    /**
     * Anchored on main_layout with a maroon background and white text, shown for
     * Snackbar.LENGTH_LONG.
     */
    public void showSnackBar(String message) {
        Snackbar snack = Snackbar.make(findViewById(R.id.main_layout), message, Snackbar.LENGTH_LONG);
        View view = snack.getView();
        view.setBackgroundColor(getResources().getColor(R.color.maroon));
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.white));
        snack.show();
    }

    @Override
    public void onWeatherLoaded() {
        // The timestamp is refreshed from Weather.getLastUpdated before the content is shown.
        txtTimestamp = findViewById(R.id.lastUpdated);
        txtTimestamp.setText(Weather.getLastUpdated(this));
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.main_layout_weather).setVisibility(View.VISIBLE);
        // This overload reads the static Weather.weatherInfo instead of receiving the data as an
        // argument.
        if (Weather.weatherInfo != null) {
            setValues(Weather.weatherInfo);
        } else {
            showSnackBar("Something went wrong.Please try again");
        }
        getRefreshLayout().hide();
    }

    @Override
    public void onWeatherLoaded(Weather.WeatherInfo w) {
        txtTimestamp = findViewById(R.id.lastUpdated);
        txtTimestamp.setText(Weather.getLastUpdated(this));
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.main_layout_weather).setVisibility(View.VISIBLE);
        // A null result keeps the views as they were and only shows an error snackbar.
        if (w != null) {
            setValues(w);
        } else {
            showSnackBar("Something went wrong.Please try again");
        }
        getRefreshLayout().hide();
    }

    @Override
    public void onWeatherNotLoaded() {
        // On failure the content area is still made visible, so any earlier data stays on screen
        // under the error snackbar.
        txtTimestamp = findViewById(R.id.lastUpdated);
        txtTimestamp.setText(Weather.getLastUpdated(this));
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.main_layout_weather).setVisibility(View.VISIBLE);
        showSnackBar("Something went wrong.Please try again Later");
        getRefreshLayout().hide();
    }


    /**
     * Set Ad Container view
     **/
    @Override
    public void onAdContainerReady(View adContainer) {
        // Earlier ads are removed first, so that each setValues call replaces the banner instead
        // of stacking another one. Any failure is printed and the ad slot is left as it was.
        try {
            ((FrameLayout) findViewById(R.id.weatherAdContainer)).removeAllViews();
            ((FrameLayout) findViewById(R.id.weatherAdContainer)).addView(adContainer);
            ((FrameLayout) findViewById(R.id.weatherAdContainer)).setVisibility(View.VISIBLE);
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }
}
