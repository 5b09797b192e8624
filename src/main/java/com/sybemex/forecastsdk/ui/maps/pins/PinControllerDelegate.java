/*
 * Everything a pin controller needs from its host. That covers the WeatherMap with its loaded and
 * lapsing state, lookups of BSMapLocation records, and the pin and marker factories it builds
 * PlacePins and their markers with. It also covers camera moves onto a pin or a coordinate, and
 * flags that decide whether long-press queries and view centering are used.
 */
package com.sybemex.forecastsdk.ui.maps.pins;

import com.bradanor.velocityweather.Map.WeatherMap;
import com.sybemex.forecastsdk.ui.maps.BSMapLocation;
import com.sybemex.forecastsdk.ui.maps.pins.interfaces.MarkerFactoryInterface;
import com.sybemex.forecastsdk.ui.maps.pins.interfaces.PinFactoryInterface;

import java.util.List;

/** The map a PinController puts its pins on, with the map's locations and camera. */
public interface PinControllerDelegate {
    WeatherMap getMap();
    boolean isMapLoaded();
    boolean isMapLapsing();
    BSMapLocation getLocationForID(String locationID);
    BSMapLocation getActiveLocation();
    BSMapLocation getDeviceLocation();
    List<BSMapLocation> getLocationList();
    PinFactoryInterface getPinFactory();
    MarkerFactoryInterface getMarkerFactory();
    void centerMapOnPin(PlacePin pin);
    void centerMapLocation(double lat, double lon);
    void centerMapLocation(double lat, double lon, float zoom);
    void centerMapOnSavedData();
    boolean shouldUseLongPressQuery();
    boolean shouldUseViewCentering();
    void showLocationConditionsDialog(PlacePin pin);
}
