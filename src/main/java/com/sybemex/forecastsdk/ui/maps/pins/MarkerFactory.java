/*
 * Builds the map marker for a PlacePin on a MetarPinsLayer. The pin's style picks the icon, its
 * location gives the position and title, and the layer adds the marker. The result is null when
 * there is no layer, when the pin has no location, or when the layer throws LayerException, so
 * callers must handle a pin without a marker.
 */
package com.sybemex.forecastsdk.ui.maps.pins;

import android.content.Context;

import com.bradanor.velocityweather.Map.LayerException;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.ui.maps.MetarPinsLayer;
import com.sybemex.forecastsdk.ui.maps.pins.interfaces.MarkerFactoryInterface;

/** Markers for place pins: blue for the device, yellow for a temporary pin, red for a saved place (larger when selected). */
public class MarkerFactory implements MarkerFactoryInterface {
    @Override
    public Marker createMarker(Context context, MetarPinsLayer layer, PlacePin pin) {
        if (layer == null || pin.loc == null) return null;
        // STANDARD, and any style not matched above, falls through to red.
        int icon = pin.style == PlacePin.PinStyle.DEVICE_LOC ? R.drawable.wxmap_pin_blue
                : pin.style == PlacePin.PinStyle.TEMPORARY ? R.drawable.wxmap_pin_yellow : R.drawable.wxmap_pin_red;
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(pin.loc.getLatitude(), pin.loc.getLongitude()))
                .title(pin.loc.getNickName())
                .icon(BitmapDescriptorFactory.fromResource(icon))
                .anchor(0.5f, 1f)
                .zIndex(pin.selected ? 2 : 1);
        try {
            return layer.addMarker(options);
        } catch (LayerException e) {
            return null;
        }
    }
}
