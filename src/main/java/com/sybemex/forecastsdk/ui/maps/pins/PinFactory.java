package com.sybemex.forecastsdk.ui.maps.pins;

import com.google.android.gms.maps.model.LatLng;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.ui.maps.BSMapLocation;
import com.sybemex.forecastsdk.ui.maps.pins.interfaces.PinFactoryInterface;

/** Place pins for the map's locations, and temporary ones for a point on the map. */
public class PinFactory implements PinFactoryInterface {
    @Override
    public PlacePin createPlacePin(BSMapLocation location, PlacePin.PinStyle style, boolean unsaved) {
        return new PlacePin(location.location, style);
    }

    /** A pin on a location that is not saved, whose uuid is id; its weather and alerts are fetched for its popup. */
    @Override
    public PlacePin createPlacePin(String id, String nickName, PlacePin.PinStyle style, LatLng coordinate) {
        BSFavoriteLocationModel loc = new BSFavoriteLocationModel(coordinate.latitude, coordinate.longitude);
        loc.setUuid(id);
        loc.setNickName(nickName);
        loc.refreshWeatherData();
        return new PlacePin(loc, style);
    }
}
