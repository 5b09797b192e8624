/*
 * Two ways to get a PlacePin: from an existing BSMapLocation, or built from an id, a nickname and
 * a coordinate. PinFactory implements both.
 */
package com.sybemex.forecastsdk.ui.maps.pins.interfaces;

import com.google.android.gms.maps.model.LatLng;
import com.sybemex.forecastsdk.ui.maps.BSMapLocation;
import com.sybemex.forecastsdk.ui.maps.pins.PlacePin;

/** Makes the place pins of the map. */
public interface PinFactoryInterface {
    PlacePin createPlacePin(BSMapLocation location, PlacePin.PinStyle style, boolean unsaved);

    PlacePin createPlacePin(String id, String nickName, PlacePin.PinStyle style, LatLng coordinate);
}
