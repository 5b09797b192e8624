package com.bradanor.velocityweather.Map;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.HashSet;
import java.util.Set;

/**
 * A layer of a {@link WeatherMap}: created by {@link WeatherMap#addLayer(Class, LayerOptions)}
 * through its no-argument constructor, it draws through the LayerPresenter calls and gets the
 * map's camera changes, marker selections, info windows and touches through the hooks below.
 */
public abstract class Layer extends LayerPresenter {
    private WeatherMap weatherMap;
    private LayerOptions options;
    private final Set<Marker> markers = new HashSet<>();
    private boolean destroyed;

    final void attach(WeatherMap weatherMap, GoogleMap googleMap, LayerOptions options) {
        this.weatherMap = weatherMap;
        this.options = options != null ? options : new LayerOptions();
        setMap(googleMap);
        onCreate(this.options);
    }

    protected void onCreate(LayerOptions options) { }

    protected void onDestroy() { }

    protected void onCameraChange(CameraPosition cameraPosition, Projection projection) { }

    protected void onRefresh() { }

    /**
     * Loads the layer's data again.
     */
    public void refresh() {
        onRefresh();
    }

    protected void onUpdateOpacity() { }

    protected void onInfoWindowClick(Marker marker) { }

    protected View getInfoWindow(Context context, Marker marker) {
        return null;
    }

    protected View getInfoContents(Context context, Marker marker) {
        return null;
    }

    protected void onMarkerDragEnd(Marker marker) { }

    protected boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * The layer's data at the coordinate; a layer without any reports no data.
     */
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull PointQueryContract.Callback callback) {
        callback.onDataNotAvailable();
    }

    @Override
    protected boolean isContainsMarker(Marker marker) {
        return markers.contains(marker);
    }

    @Override
    public Marker addMarker(MarkerOptions markerOptions) throws LayerException {
        // A marker added after destroy would stay on the map with no layer to remove it.
        if (destroyed) throw new LayerException("the layer has been destroyed");
        Marker marker = super.addMarker(markerOptions);
        markers.add(marker);
        return marker;
    }

    @Override
    public void removeMarker(@NonNull Marker marker) {
        super.removeMarker(marker);
        markers.remove(marker);
    }

    public Context getContext() {
        return weatherMap.getContext();
    }

    public float getZIndex() {
        return options.getZIndex();
    }

    public float getOpacity() {
        return options.getOpacity();
    }

    public float getMapLayersOpacity() {
        return weatherMap.getMapLayersOpacity();
    }

    /**
     * Pixels per dp.
     */
    public float getScale() {
        return getContext().getResources().getDisplayMetrics().density;
    }

    public boolean isUseInfoWindow() {
        return options.isUseInfoWindow();
    }

    public CameraPosition getCameraPosition() {
        return weatherMap.getCameraPosition();
    }

    public Projection getProjection() {
        return weatherMap.getProjection();
    }

    public VisibleRegion getVisibleRegion() {
        return getProjection().getVisibleRegion();
    }

    public LatLngBounds getVisibleRegionBounds() {
        return getVisibleRegion().latLngBounds;
    }

    /**
     * Deselects the selected markers of every layer of the map.
     */
    public void deselectWeatherMapMarkers() {
        weatherMap.deselectMarkers();
    }

    public void animateCamera(CameraUpdate update) {
        weatherMap.getGoogleMap().animateCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
        weatherMap.getGoogleMap().animateCamera(update, durationMs, callback);
    }

    final void destroy() {
        onDestroy();
        destroyed = true;
        markers.clear();
    }
}
