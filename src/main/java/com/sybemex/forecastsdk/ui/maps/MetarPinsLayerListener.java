package com.sybemex.forecastsdk.ui.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/** Told of taps on the place pins layer's markers and info windows, and on the map. */
public interface MetarPinsLayerListener {
    void metarPinsLayerOnMarkerClick(Marker marker);
    void metarPinsLayerOnInfoWindowClick(Marker marker);
    void metarPinsLayerOnMapClick(LatLng latLng);
    void metarPinsLayerOnMapLongClick(LatLng latLng);
}
