package com.sybemex.forecastsdk.models;

/** Told before and after each kind of a location's weather is refreshed, on any thread; override what is needed. */
public abstract class BSWeatherLocationModelListener {
    protected void willUpdateTodayForecast() { }
    protected void didUpdateTodayForecast() { }
    protected void willUpdateCurrentConditions() { }
    protected void didUpdateCurrentConditions() { }
    protected void willUpdateDailyForecast() { }
    protected void didUpdateDailyForecast() { }
    protected void willUpdateHourlyForecast() { }
    protected void didUpdateHourlyForecast() { }
    protected void willUpdateMoonPhases() { }
    protected void didUpdateMoonPhases() { }
    protected void willUpdateSunEvents() { }
    protected void didUpdateSunEvents() { }
    protected void willUpdateAlerts() { }
    protected void didUpdateAlerts() { }
}
