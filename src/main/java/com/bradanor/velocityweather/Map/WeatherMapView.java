package com.bradanor.velocityweather.Map;

/**
 * The ready callback of a map host ({@link WeatherMapFragment}).
 */
public interface WeatherMapView {
    interface OnWeatherMapReadyCallback {
        void onWeatherMapLoaded(WeatherMap weatherMap);
    }
}
