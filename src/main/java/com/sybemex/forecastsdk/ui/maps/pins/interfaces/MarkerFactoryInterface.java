package com.sybemex.forecastsdk.ui.maps.pins.interfaces;

import android.content.Context;

import com.google.android.gms.maps.model.Marker;
import com.sybemex.forecastsdk.ui.maps.MetarPinsLayer;
import com.sybemex.forecastsdk.ui.maps.pins.PlacePin;

/** Makes a place pin's marker on the pins layer; null when it can't. */
public interface MarkerFactoryInterface {
    Marker createMarker(Context context, MetarPinsLayer layer, PlacePin pin);
}
