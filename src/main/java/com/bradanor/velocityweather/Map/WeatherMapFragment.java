/*
 * Fragment that hosts a MapView. It inflates the layout, forwards each lifecycle call to the map
 * view after the fragment's own, and hands out the map wrapped in a new WeatherMap once it is
 * ready.
 */
package com.bradanor.velocityweather.Map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

public class WeatherMapFragment extends Fragment {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_map, container, false);
        setHasOptionsMenu(true);

        mapView = (MapView) view.findViewById(R.id.mapView);
        // Passes the saved state, so the map view can restore itself.
        mapView.onCreate(savedInstanceState);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // mapView is null when the fragment was saved without ever making its view.
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map view was made in onCreateView, so it goes with the fragment's view.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Needs mapView, so it can only be called after onCreateView.
     */
    public void getWeatherMapAsync(@NonNull final WeatherMapView.OnWeatherMapReadyCallback callback) {
        mapView.getMapAsync(googleMap -> notifyMapReady(callback, googleMap));
    }

    private void notifyMapReady(@NonNull WeatherMapView.OnWeatherMapReadyCallback callback, GoogleMap googleMap) {
        callback.onWeatherMapLoaded(createWeatherMap(googleMap));
    }

    private WeatherMap createWeatherMap(GoogleMap googleMap) {
        // Each ready map gets a fresh WeatherMap built with the fragment's current context.
        return new WeatherMap(googleMap, getContext());
    }
}
