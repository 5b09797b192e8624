/*
 * Adds weather to a place. Each getter reads from a BSWeatherModel created lazily at the place's
 * point, and the refresh methods ask that model for the kinds named in BSWeatherType. Registered
 * BSWeatherLocationModelListener objects hear a will-update call before each kind is requested and
 * a did-update call when it answers, whether or not it failed. setCoordinate moves the weather
 * model before the parent notifies its own listeners.
 */
package com.sybemex.forecastsdk.models;

import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.google.android.gms.maps.model.LatLng;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A place with its weather, fetched through BSWeatherModel, which caches each kind. */
public class BSWeatherLocationModel extends BSCoreLocationModel {

    public enum BSWeatherType {
        CURRENT_CONDITIONS, TODAYS_FORECAST, DAILY_FORECAST, HOURLY_FORECAST, SUN_EVENTS, MOON_PHASE, ALERTS
    }

    /**
     * Transient and built on first use by weather(), so a restored instance gets one at its
     * restored point.
     */
    private transient BSWeatherModel weatherModel;
    private final transient List<BSWeatherLocationModelListener> weatherListeners = new ArrayList<>();

    public BSWeatherLocationModel(double latitude, double longitude) {
        super(latitude, longitude);
    }

    /**
     * Synchronized, so two threads reaching it first still share one model.
     */
    private synchronized BSWeatherModel weather() {
        if (weatherModel == null) {
            weatherModel = new BSWeatherModel(getLatitude(), getLongitude());
        }
        return weatherModel;
    }

    @Override
    public void setCoordinate(LatLng coordinate) {
        // The weather model moves first, so core listeners told of the change by super already see
        // it set to the new point.
        weather().setCoordinate(coordinate.latitude, coordinate.longitude);
        super.setCoordinate(coordinate);
    }

    public Condition getCondition() { return weather().getCondition(); }
    public DailyForecast getTodayForecast() { return weather().getTodayForecast(); }
    public List<Alert> getAlerts() { return weather().getAlerts(); }
    public List<HourlyForecast> getHourlyForecasts() { return weather().getHourlyForecasts(); }
    public List<DailyForecast> getDailyForecasts() { return weather().getDailyForecasts(); }
    public SunEvents getSunEvents() { return weather().getSunEvents(); }
    public MoonPhase getMoonPhase() { return weather().getMoonPhase(); }

    public void addWeatherListener(BSWeatherLocationModelListener listener) {
        if (!weatherListeners.contains(listener)) {
            weatherListeners.add(listener);
        }
    }

    public void removeWeatherListener(BSWeatherLocationModelListener listener) {
        weatherListeners.remove(listener);
    }

    public void refreshWeatherData() {
        refreshWeatherData(false);
    }

    /**
     * Covers every BSWeatherType, in enum order.
     */
    public void refreshWeatherData(boolean force) {
        refreshWeatherData(Arrays.asList(BSWeatherType.values()), force);
    }

    public void refreshWeatherData(List<BSWeatherType> types, boolean force) {
        refreshWeatherData(types, force, null);
    }

    /** Refreshes each kind asked for (kept ones unless forced); done is told once all have answered, with the first error. */
    public void refreshWeatherData(List<BSWeatherType> types, boolean force, final CompletionHandler done) {
        // One-element arrays let the callbacks change the count and the first error; pending is
        // also the lock for both.
        final int[] pending = {types.size()};
        final Throwable[] firstError = {null};
        // With no types the loop does nothing, so done must be told here or it would never be
        // told.
        if (types.isEmpty() && done != null) {
            done.onSuccess();
        }
        for (final BSWeatherType type : types) {
            // The will-update call runs on the calling thread before each request; the did-update
            // call runs on whatever thread the callback comes on.
            fire(type, true);
            BSWeatherModel.RequestCallback callback = new BSWeatherModel.RequestCallback() {
                @Override
                public void onComplete(Throwable error) {
                    fire(type, false);
                    synchronized (pending) {
                        if (error != null && firstError[0] == null) {
                            firstError[0] = error;
                        }
                        // Only the call that brings pending to zero goes on to tell done. For
                        // three types where the second to answer fails, pending goes 3 to 2, then
                        // 2 to 1 storing the error, then 1 to 0, and done.onFailure gets that
                        // error.
                        if (--pending[0] > 0 || done == null) {
                            return;
                        }
                    }
                    // Read outside the lock after the last decrement, when no callback is left to
                    // write it.
                    if (firstError[0] == null) {
                        done.onSuccess();
                    } else {
                        done.onFailure(firstError[0]);
                    }
                }
            };
            switch (type) {
                case CURRENT_CONDITIONS: weather().refreshCurrentWeather(force, callback); break;
                case TODAYS_FORECAST: weather().refreshTodaysForecast(force, callback); break;
                // Only the daily forecast also takes the place's country and state, which may be
                // null until they are set or geocoded.
                case DAILY_FORECAST: weather().refreshDailyForecast(getCountry(), getState(), force, callback); break;
                case HOURLY_FORECAST: weather().refreshHourlyForecast(force, callback); break;
                case SUN_EVENTS: weather().refreshSunPositions(force, callback); break;
                case MOON_PHASE: weather().refreshMoonPhase(force, callback); break;
                case ALERTS: weather().refreshAlerts(force, callback); break;
            }
        }
    }

    private void fire(BSWeatherType type, boolean will) {
        // Walks a copy of the listener list, so a listener may remove itself while being told.
        for (BSWeatherLocationModelListener listener : new ArrayList<>(weatherListeners)) {
            switch (type) {
                case CURRENT_CONDITIONS: if (will) listener.willUpdateCurrentConditions(); else listener.didUpdateCurrentConditions(); break;
                case TODAYS_FORECAST: if (will) listener.willUpdateTodayForecast(); else listener.didUpdateTodayForecast(); break;
                case DAILY_FORECAST: if (will) listener.willUpdateDailyForecast(); else listener.didUpdateDailyForecast(); break;
                case HOURLY_FORECAST: if (will) listener.willUpdateHourlyForecast(); else listener.didUpdateHourlyForecast(); break;
                case SUN_EVENTS: if (will) listener.willUpdateSunEvents(); else listener.didUpdateSunEvents(); break;
                case MOON_PHASE: if (will) listener.willUpdateMoonPhases(); else listener.didUpdateMoonPhases(); break;
                case ALERTS: if (will) listener.willUpdateAlerts(); else listener.didUpdateAlerts(); break;
            }
        }
    }
}
