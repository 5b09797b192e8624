package com.sybemex.forecastsdk.models;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecastArray;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecastArray;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Stores weather data with a location.
 * <p>
 * This model serves as the data store for the controller.  It primarily serves to
 * reduce the amount of calls made for Baron weather services.  If data
 * is requested and the expiration timestamp has not lapsed, the previously fetched
 * data is kept.
 */
class BSWeatherModel implements Serializable {
    private static final String TAG = "BSForecastSDK:Weather";

    /**
     * The coordinate to obtain weather for.
     */
    private LatLng coordinate;

    /**
     * A date format for use when composing a Baron service request.
     */
    private final String requestDateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * The total of daily forecasts to store.
     */
    private List<DailyForecast> dailyForecasts = new ArrayList<>();

    /**
     * The total of hourly forecasts to store.
     */
    private List<HourlyForecast> hourlyForecasts = new ArrayList<>();

    /**
     * A marker of when the last forecast was updated.
     */
    private Date lastDailyUpdate, lastHourlyUpdate;

    /**
     * The amount of time to wait between forecast calls.  This is in seconds.
     */
    private static final long refreshTime = 20 * 60;

    /**
     * Alerts use a 1 minute refresh.  This is in seconds.
     */
    private static final long alertRefreshTime = 1 * 60;

    private List<Alert> alerts = new ArrayList<>();
    private Date lastAlertsUpdate;

    private SunEvents sun;
    private Date lastSunUpdate;

    private Condition condition;
    private Date lastCurrentUpdate;

    private DailyForecast todayForecast;
    private Date lastForecastUpdate;

    private MoonPhase moon;
    private Date lastMoonUpdate;

    private Boolean fetchingDaily = false, fetchingHourly = false, fetchingSun = false,
            fetchingCurrent = false, fetchingForecast = false, fetchingMoon = false,
            fetchingAlerts = false;

    //New DateFormatter to compare day differences...
    private static SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");

    /**
     * Creates a model with a coordinate object.
     */
    public BSWeatherModel(double latitude, double longitude) {
        coordinate = new LatLng(latitude, longitude);
    }

    /**
     * Creates a model with a coordinate object.
     */
    BSWeatherModel(LatLng coord) {
        coordinate = coord;
    }

    /**
     * Updates the current coordinate.
     *
     * @param latitude  The latitude
     * @param longitude The longitude
     */
    void setCoordinate(double latitude, double longitude) {
        coordinate = new LatLng(latitude, longitude);
    }

    /**
     * @return A list of daily forecasts
     */
    List<DailyForecast> getDailyForecasts() {
        return this.dailyForecasts;
    }

    /**
     * @return A list of hourly forecasts.
     */
    List<HourlyForecast> getHourlyForecasts() {
        return this.hourlyForecasts;
    }

    /**
     * @return A list of weather alerts.
     */
    List<Alert> getAlerts() {
        return this.alerts;
    }

    /**
     * @return The latest forecast-resolution sun positions
     */
    SunEvents getSunEvents() {
        return this.sun;
    }

    /**
     * @return The current weather.
     */
    Condition getCondition() {
        return this.condition;
    }

    /**
     * Returns the forecast for the current day.
     */
    DailyForecast getTodayForecast() {
        return this.todayForecast;
    }

    /**
     * Returns the current moon phase.
     */
    MoonPhase getMoonPhase() {
        return this.moon;
    }

    /**
     * Updates hourly the forecasts for this location.
     *
     * @param callback The callback to invoke once a request has been completed.
     */
    void refreshHourlyForecast(final Boolean force, final RequestCallback callback) {
        //Get the current date.
        final Date beginDate = new Date();

        //Call the main refresh method
        refreshHourlyForecast(26, beginDate, force, callback);
    }

    /**
     * Updates the hourly forecasts for this location.  Always requests 27 hourly
     * forecasts starting one hour from now.
     *
     * @param callback The callback to invoke once a request has been completed.
     */
    void refreshHourlyForecast(int count, Date startTime, final Boolean force, final RequestCallback callback) {
        //Validate time and fetching statuses.
        Date currentTime = new Date();
        // Cached hourly data is kept for up to refreshTime (1200 s, 20 minutes) after the last
        // success; the callback still fires with a null error so callers treat a skipped refresh
        // like a completed one. Unboxing a null force here throws a NullPointerException.
        if (lastHourlyUpdate != null && !force && secondsBetween(lastHourlyUpdate, currentTime) < refreshTime) {
            callback.onComplete(null);
            return;
        }

        //Fetch updated hourly forecasts
        if (fetchingHourly) {
            callback.onComplete(null);
            return;
        }

        // The flag is cleared in both onResponse and onError; a response path that returned early
        // without clearing it would block every later hourly refresh.
        fetchingHourly = true;
        //Build the request to begin one hour after our current time.
        long _timeInMillis = System.currentTimeMillis();
        Date _newDate = new Date();
        // The request starts one hour (3,600,000 ms) after now and always asks for 27 entries; the
        // count and startTime arguments of this method are not used.
        _newDate.setTime(_timeInMillis + (1 * 60 * 60 * 1000));

        VelocityWeatherAPI.pointForecast().getPointForecastHourly(coordinate, _newDate, 27)
                .executeAsync(new UIThreadAPICallback<HourlyForecastArray>() {
                    @Override
                    public void onResponse(@NonNull HourlyForecastArray object) {
                        // The list is replaced only on success, so a failed request leaves the
                        // previous forecasts in place.
                        fetchingHourly = false;
                        hourlyForecasts.clear();
                        hourlyForecasts.addAll(object);
                        lastHourlyUpdate = new Date();

                        // Entries missing validBegin compare equal to everything, so the order
                        // around them is not guaranteed to be chronological.
                        Collections.sort(hourlyForecasts, new Comparator<HourlyForecast>() {
                            @Override
                            public int compare(HourlyForecast o1, HourlyForecast o2) {
                                if (o1.validBegin != null && o2.validBegin != null) {
                                    return o1.validBegin.compareTo(o2.validBegin);
                                } else {
                                    // Returning 0 for null timestamps keeps the comparator from
                                    // throwing, at the cost of a consistent total order.
                                    return 0;
                                }
                            }
                        });

                        // The list is sorted before the callback fires, so callers always see
                        // entries ordered by validBegin when those are present.
                        callback.onComplete(null);
                    }

                    @Override
                    public void onError(@NonNull Error error) {
                        fetchingHourly = false;
                        callback.onComplete(error);
                    }
                });
    }

    /**
     * Updates the daily forecasts for this location.
     *
     * @param callback The callback to invoke once a request has been completed.
     */
    void refreshDailyForecast(final Boolean force, final RequestCallback callback) {
        // Without a country code the basic point forecast is always used, for 8 days.
        refreshDailyForecast(8, null, null, force, callback);
    }

    /**
     * Updates the daily forecasts for this location.
     *
     * @param countryCode  The current country code.
     * @param state        The current state/province/territory
     * @param force        Force a refresh regardless of timer
     * @param callback     The callback to invoke once a request has been completed.
     */
    void refreshDailyForecast(final String countryCode, final String state, final Boolean force, final RequestCallback callback) {
        refreshDailyForecast(8, countryCode, state, force, callback);
    }

    /**
     * Updates the daily forecasts for this location.
     *
     * @param count        The total number of days to fetch.
     * @param countryCode  The current country code.
     * @param state        The current state/province/territory
     * @param force        Force a refresh regardless of timer
     * @param callback     The callback to invoke once a request has been completed.
     */
    void refreshDailyForecast(int count, final String countryCode, final String state, final Boolean force, final RequestCallback callback) {
        //Validate timestamp
        Date currentTime = new Date();
        // Same 20-minute cache window as the hourly forecast, keyed on the last successful daily
        // fetch.
        if (lastDailyUpdate != null && !force && secondsBetween(lastDailyUpdate, currentTime) < refreshTime) {
            callback.onComplete(null);
            return;
        }

        if (fetchingDaily) {
            callback.onComplete(null);
            return;
        }

        //Make a request for Daily Forecasts Using Basic Model Evaluators.
        fetchingDaily = true;
        // The list is replaced only when a response arrives, so a failed request leaves the
        // previous forecasts in place.

        Date newDate = new Date();
        // Locale tag with a measurement-system extension; it selects metric units unless the SDK
        // is set to Standard units.
        String units = "en-US-u-ms-metric";

        if (BaronForecast.getInstance().getUnits() == BaronForecast.BSForecastUnits.Standard)
            units = "en-US-u-ms-ussystem";

        // UDFD is requested only for the United States outside Alaska and Hawaii; a US country
        // code with a null state falls through to the basic forecast.
        if (countryCode != null) {
            if ((countryCode.equalsIgnoreCase("US") || countryCode.equalsIgnoreCase("United States")) && (state != null) &&
                    (!state.equalsIgnoreCase("ALASKA") && !state.equalsIgnoreCase("HAWAII"))) {
                // Only in the US and only if the State is not HI or AK, use UDFD; otherwise use the basic point forecast
                VelocityWeatherAPI.pointForecast().getUDFDBasic(coordinate, newDate, count, units).executeAsync(new UIThreadAPICallback<DailyForecastArray>() {
                    @Override
                    public void onResponse(@NonNull DailyForecastArray object) {
                        fetchingDaily = false;
                        dailyForecasts.clear();
                        dailyForecasts.addAll(object);

                        lastDailyUpdate = new Date();

                        // Ordering is by the daytime forecast start; days lacking a daytime part
                        // compare equal to every other day.
                        Collections.sort(dailyForecasts, new Comparator<DailyForecast>() {
                            @Override
                            public int compare(DailyForecast o1, DailyForecast o2) {
                                if (o1.daytimeForecast != null && o1.daytimeForecast.validBegin != null &&
                                        o2.daytimeForecast != null && o2.daytimeForecast.validBegin != null) {
                                    return o1.daytimeForecast.validBegin.compareTo(o2.daytimeForecast.validBegin);
                                } else {
                                    return 0;
                                }
                            }
                        });

                        // Runs after sorting; it only logs duplicate or same-day entries and
                        // changes nothing in the list.
                        evaluateDailyForecasts();
                        callback.onComplete(null);
                    }

                    @Override
                    public void onError(@NonNull Error error) {
                        fetchingDaily = false;
                        callback.onComplete(error);
                    }
                });
            } else {
                VelocityWeatherAPI.pointForecast().getPointForecastBasic(coordinate, newDate, count, units).executeAsync(new UIThreadAPICallback<DailyForecastArray>() {
                    @Override
                    public void onResponse(@NonNull DailyForecastArray object) {
                        fetchingDaily = false;
                        dailyForecasts.clear();
                        dailyForecasts.addAll(object);

                        lastDailyUpdate = new Date();

                        Collections.sort(dailyForecasts, new Comparator<DailyForecast>() {
                            @Override
                            public int compare(DailyForecast o1, DailyForecast o2) {
                                if (o1.daytimeForecast != null && o1.daytimeForecast.validBegin != null &&
                                        o2.daytimeForecast != null && o2.daytimeForecast.validBegin != null) {
                                    return o1.daytimeForecast.validBegin.compareTo(o2.daytimeForecast.validBegin);
                                } else {
                                    return 0;
                                }
                            }
                        });

                        evaluateDailyForecasts();
                        callback.onComplete(null);
                    }

                    @Override
                    public void onError(@NonNull Error error) {
                        fetchingDaily = false;
                        callback.onComplete(error);
                    }
                });
            }
        } else {
            VelocityWeatherAPI.pointForecast().getPointForecastBasic(coordinate, newDate, count, units).executeAsync(new UIThreadAPICallback<DailyForecastArray>() {
                @Override
                public void onResponse(@NonNull DailyForecastArray object) {
                    fetchingDaily = false;
                    dailyForecasts.clear();
                    dailyForecasts.addAll(object);

                    lastDailyUpdate = new Date();

                    Collections.sort(dailyForecasts, new Comparator<DailyForecast>() {
                        @Override
                        public int compare(DailyForecast o1, DailyForecast o2) {
                            if (o1.daytimeForecast != null && o1.daytimeForecast.validBegin != null &&
                                    o2.daytimeForecast != null && o2.daytimeForecast.validBegin != null) {
                                return o1.daytimeForecast.validBegin.compareTo(o2.daytimeForecast.validBegin);
                            } else {
                                return 0;
                            }
                        }
                    });

                    evaluateDailyForecasts();
                    callback.onComplete(null);
                }

                @Override
                public void onError(@NonNull Error error) {
                    fetchingDaily = false;
                    callback.onComplete(error);
                }
            });
        }
    }

    /**
     * Updates the sun positions for this location.
     *
     * @param callback The callback to invoke once a request has been completed.
     */
    void refreshSunPositions(final Boolean force, final RequestCallback callback) {
        //Validate timestamp
        Date currentTime = new Date();
        // Sun events share the 20-minute cache window with the forecasts.
        if (lastSunUpdate != null && !force && secondsBetween(lastSunUpdate, currentTime) < refreshTime) {
            callback.onComplete(null);
            return;
        }

        if (fetchingSun) {
            callback.onComplete(null);
            return;
        }

        fetchingSun = true;
        Date newDate = new Date();
        // The request is for the current date at this model's coordinate.
        VelocityWeatherAPI.astronomy().getSunEvents(newDate, coordinate).executeAsync(new UIThreadAPICallback<SunEvents>() {
            @Override
            public void onResponse(@NonNull final SunEvents returnVal) {
                fetchingSun = false;
                sun = returnVal;
                lastSunUpdate = new Date();
                callback.onComplete(null);
            }

            @Override
            public void onError(@NonNull final Error error) {
                fetchingSun = false;
                callback.onComplete(error);
            }
        });
    }

    /**
     * Updates the now current weather for this location.
     *
     * @param callback The callback to invoke once a request has been completed.
     */
    void refreshCurrentWeather(final Boolean force, final RequestCallback callback) {
        //Validate timestamp
        Date currentTime = new Date();
        if (lastCurrentUpdate != null && !force && secondsBetween(lastCurrentUpdate, currentTime) < refreshTime) {
            callback.onComplete(null);
            return;
        }

        if (fetchingCurrent) {
            callback.onComplete(null);
            return;
        }

        fetchingCurrent = true;
        // coordinate.toString() throws if the model was built with a null LatLng.
        Logger.dLog(TAG, "Updating Current Weather.... for (" + coordinate.toString() + ")", null);
        // The second argument, 90, is passed unchanged to the METAR lookup.
        VelocityWeatherAPI.observation().getMETAR(coordinate, 90).executeAsync(new UIThreadAPICallback<Condition>() {
            @Override
            public void onResponse(@NonNull final Condition returnVal) {
                fetchingCurrent = false;
                // A null result is logged but still stored and reported as success, so
                // getCondition can return null after a successful refresh.
                if (returnVal == null)
                    Logger.eLog(TAG, "Updated Current Weather, received null result: ", null);

                condition = returnVal;
                lastCurrentUpdate = new Date();
                callback.onComplete(null);
                Logger.dLog(TAG, "Updated Current Weather, Success ", null);
            }

            @Override
            public void onError(@NonNull final Error error) {
                fetchingCurrent = false;
                callback.onComplete(error);
                // The callback fires before the log call, so anything the callback does runs
                // first.
                Logger.eLog(TAG, "Updated Current Weather, received error: " + error.getLocalizedMessage(), null);
            }
        });
    }

    /**
     * Updates today's forecast for this location.
     *
     * @param callback The callback to invoke once a request has been completed.
     */
    void refreshTodaysForecast(final Boolean force, final RequestCallback callback) {
        //Validate timestamp
        Date currentTime = new Date();
        // Today's forecast is cached separately from the daily list and has its own flag and
        // timestamp.
        if (lastForecastUpdate != null && !force && secondsBetween(lastForecastUpdate, currentTime) < refreshTime) {
            callback.onComplete(null);
            return;
        }

        if (fetchingForecast) {
            callback.onComplete(null);
            return;
        }

        fetchingForecast = true;
        Date newDate = new Date();
        VelocityWeatherAPI.pointForecast().getPointForecastBasic(coordinate, newDate).executeAsync(new UIThreadAPICallback<DailyForecast>() {
            @Override
            public void onResponse(@NonNull final DailyForecast returnVal) {
                fetchingForecast = false;
                todayForecast = returnVal;
                lastForecastUpdate = new Date();
                callback.onComplete(null);
            }

            @Override
            public void onError(@NonNull final Error error) {
                fetchingForecast = false;
                callback.onComplete(error);
            }
        });
    }

    /**
     * Updates the moon phase.
     *
     * @param callback The callback to invoke once a request has been completed.
     */
    void refreshMoonPhase(Boolean force, RequestCallback callback) {
        //Validate timestamp
        Date currentTime = new Date();
        // Moon phase is cached for the same 20 minutes.
        if (lastMoonUpdate != null && !force && secondsBetween(lastMoonUpdate, currentTime) < refreshTime) {
            callback.onComplete(null);
            return;
        }

        if (fetchingMoon) {
            callback.onComplete(null);
            return;
        }

        fetchingMoon = true;
        Date newDate = new Date();
        // The moon phase request takes only the date, with no coordinate, so it does not depend on
        // location.
        VelocityWeatherAPI.astronomy().getMoonPhase(newDate).executeAsync(new UIThreadAPICallback<MoonPhase>() {
            @Override
            public void onResponse(@NonNull final MoonPhase returnVal) {
                fetchingMoon = false;
                moon = returnVal;
                lastMoonUpdate = new Date();
                callback.onComplete(null);
            }

            @Override
            public void onError(@NonNull final Error error) {
                fetchingMoon = false;
                callback.onComplete(error);
            }
        });
    }

    /**
     * Updates the weather alerts for this location.
     *
     * @param callback The callback to invoke once a request has been completed.
     */
    void refreshAlerts(Boolean force, RequestCallback callback) {
        //Validate timestamp
        Date currentTime = new Date();
        // Alerts use the shorter 60-second window, so they refresh far more often than forecasts.
        if (lastAlertsUpdate != null && !force && secondsBetween(lastAlertsUpdate, currentTime) < alertRefreshTime) {
            callback.onComplete(null);
            return;
        }

        if (fetchingAlerts) {
            callback.onComplete(null);
            return;
        }

        fetchingAlerts = true;
        // Alerts are replaced only on success, so a failed fetch keeps the earlier alerts.
        VelocityWeatherAPI.nwsAlerts().getAlerts(coordinate).executeAsync(new UIThreadAPICallback<AlertArray>() {
            @Override
            public void onResponse(@NonNull AlertArray object) {
                fetchingAlerts = false;
                alerts.clear();
                alerts.addAll(object);
                lastAlertsUpdate = new Date();
                callback.onComplete(null);
            }

            @Override
            public void onError(@NonNull Error error) {
                fetchingAlerts = false;
                callback.onComplete(error);
            }
        });
    }

    /**
     * Helper API: Retrieves the total seconds between two dates.
     *
     * @param fromDate The starting date.
     * @param toDate   The ending date.
     * @return The total amount of seconds between the two dates.
     */
    private long secondsBetween(Date fromDate, Date toDate) {
        // The absolute difference is used, so a last-update time in the future still counts as
        // recent. Integer division truncates, for example 1,199,999 ms gives 1199 s.
        return Math.abs(toDate.getTime() - fromDate.getTime()) / 1000;
    }

    /**
     * Helper API:  Helps to evaluate the Daily Forecasts for Modeling Issues concerning Calendar.
     * Invoked after a daily weather fetch, and uses DateFormat to compare calendar days.
     */
    private void evaluateDailyForecasts() {
        // An empty list, such as after a failed or empty fetch, skips the checks.
        if (dailyForecasts.size() == 0) {
            return;
        }

        // Every ordered pair (i, j) with i != j is compared, so each duplicate is logged twice and
        // the cost grows with the square of the list size.
        for (int i = 0; i < dailyForecasts.size(); i++) {
            DailyForecast daily = dailyForecasts.get(i);
            for (int j = 0; j < dailyForecasts.size(); j++) {
               if(i != j){
                   DailyForecast compare = dailyForecasts.get(j);

                   // The daytime parts and their validBegin and validEnd are null-checked before
                   // comparing.
                   if(daily.daytimeForecast != null && compare.daytimeForecast != null &&
                           daily.daytimeForecast.validBegin != null && compare.daytimeForecast.validBegin != null &&
                           daily.daytimeForecast.validEnd != null && compare.daytimeForecast.validEnd != null) {
                       //Validate BEGIN, END == ?
                       if(daily.daytimeForecast.validBegin.equals(compare.daytimeForecast.validBegin)){
                           Logger.eLog(TAG, "After Daily weather fetch, we have two locations with the same daytimeForecast validBegin", null);
                       }

                       if(daily.daytimeForecast.validEnd.equals(compare.daytimeForecast.validEnd)){
                           Logger.eLog(TAG, "After Daily weather fetch, we have two locations with the same daytimeForecast validEnd", null);
                       }

                       //Validate BEGIN, END (Obtain Calendar for both objects and see if they match).
                       if(sameDay(daily.daytimeForecast.validBegin, compare.daytimeForecast.validBegin)) { //validBegin
                           Logger.eLog(TAG, "After Daily weather fetch, we have two locations whose validBegin compare same using Calendar.", null);
                       }

                       if(sameDay(daily.daytimeForecast.validEnd, compare.daytimeForecast.validEnd)) { //validEND
                           Logger.eLog(TAG, "After Daily weather fetch, we have two locations whose validEnd compare same using Calendar.", null);
                       }

                       // The formatted-string check and the Calendar check both use the default
                       // time zone, so they should agree. Logging both records any disagreement.
                       if(sameDayString(daily.daytimeForecast.validBegin, compare.daytimeForecast.validBegin)){ //validBegin
                           Logger.eLog(TAG, "After Daily weather fetch, we have two locations whose validBegin compare same using Date Formatted String.", null);
                       }

                       if(sameDayString(daily.daytimeForecast.validEnd, compare.daytimeForecast.validEnd)){ //validEnd
                           Logger.eLog(TAG, "After Daily weather fetch, we have two locations whose validEnd compare same using Date Formatted String.", null);
                       }
                   }
               }
            }
        }
    }

    /**
     * Helper API: Helps to evaluate the Daily Forecasts for Modeling Issues.
     * Gets DateFormat to compare formatted Dates for day differentation.
     *
     * @param date1 The starting date.
     * @param date2 The ending date.
     * @return TRUE if they are the same, False otherwise.
     */
    private boolean sameDayString(Date date1, Date date2){
        // fmt is a static SimpleDateFormat, which is not thread-safe; these calls rely on running
        // on the UI thread, where the API callbacks arrive.
        String dDesc1 = fmt.format(date1);
        String dDesc2 = fmt.format(date2);

        return (dDesc1.equals(dDesc2));
    }


    /**
     * Helper API: Helps to evaluate the Daily Forecasts for Modeling Issues.
     *
     * @param date1 The starting date.
     * @param date2 The ending date.
     * @return TRUE if they are the same, False otherwise.
     */
    private boolean sameDay(Date date1, Date date2) {
        // Calendar.getInstance uses the default time zone and locale, so two instants can fall on
        // different days depending on the device setting.
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        // Year and day-of-year together identify a calendar day; comparing day-of-year alone would
        // match the same date in different years.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A callback class to determine when a request has finished or returned an error.
     */
    public interface RequestCallback {
        /**
         * Informs when a request has finished.
         *
         * @param error A potential error from failing to obtain the data.
         */
        void onComplete(Throwable error);
    }
}
