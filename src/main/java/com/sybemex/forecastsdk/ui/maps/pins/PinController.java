package com.sybemex.forecastsdk.ui.maps.pins;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.Utilities.Geocoder;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;
import com.sybemex.forecastsdk.ui.maps.AdvancedMapFragment;
import com.sybemex.forecastsdk.ui.maps.BSMapLocation;
import com.sybemex.forecastsdk.ui.maps.MetarPinsLayer;
import com.sybemex.forecastsdk.ui.maps.MetarPinsLayerListener;
import com.sybemex.forecastsdk.ui.maps.MetarPinsLayerOptions;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * PinController handles all pin operations on the map.  It should be used individually for each map.
 */
public class PinController implements MetarPinsLayerListener {
    protected static final String TAG = "BaronWx:Pins" ;

    public static final String DEVICE_LOCATION_PIN_ID = "device";
    public static final String TEMPORARY_LOCATION_PIN_ID = "tempDevice";

    protected HashMap<String, PlacePin> pinMap = new HashMap<>();
    protected MetarPinsLayer pinsLayer = null;

    protected Marker temporaryMarker = null;
    protected PlacePin lastSelectedPin = null;

    protected String selectedLocationID = "";
    public PinControllerDelegate delegate;

    private BSWeatherLocationModelListener locListener;

    private Context context;
    private boolean isDestroyed = false;

    public final HashMap<Marker, PlacePin> markerToPinMap = new HashMap<>();

    public PinController(Context context) {
        this.context = context;
    }

    /**
     * This caches each marker's info-window state on its pin so it survives marker recreation in
     * rebuildMarkersForPins, which reopens windows from this flag.
     */
    public void updateInfoWindowState() {
        for (PlacePin pin : pinMap.values()) {
            pin.infoWindowShown = pin.marker != null && pin.marker.isInfoWindowShown();
        }
    }

    /**
     * This releases the markers and the context. Afterwards the select methods return early on
     * isDestroyed.
     */
    public void destroy() {
        removeAllPins();
        for (PlacePin pin : markerToPinMap.values()) {
            pin.marker = null;
        }
        markerToPinMap.clear();
        pinsLayer = null;
        isDestroyed = true;
        context = null;
    }

    public void setupPinsLayer(AdvancedMapFragment mapFragment) {
        if (delegate == null) {
            return;
        }
        // The layer is created only once a delegate exists. Until then, the methods that call
        // pinsLayer cannot be used.
        pinsLayer = delegate.getMap().addLayer(MetarPinsLayer.class, new MetarPinsLayerOptions());
        pinsLayer.setMapFragment(mapFragment);
        pinsLayer.setListener(this);
    }

    public void removeAllPins() {
        // Only pins that currently have a marker are removed, because the walk is over
        // markerToPinMap. A pinMap entry whose marker factory returned null stays in pinMap. The
        // iterator's own remove is used so the map can shrink during the walk.
        Iterator<HashMap.Entry<Marker, PlacePin>> iterator = markerToPinMap.entrySet().iterator();
        while (iterator.hasNext()) {
            HashMap.Entry<Marker, PlacePin> entry = iterator.next();
            PlacePin pin = entry.getValue();
            // A removed pin must stop being lastSelectedPin, or its location model would keep the
            // shared weather listener and refresh a marker no longer on the map.
            if (pin == lastSelectedPin) {
                clearLastSelectedPin();
            }
            pinsLayer.removeMarker(pin.marker);
            pinMap.remove(pin.loc.getUuid());
            iterator.remove();
        }
    }

    public void rebuildPins() {
        rebuildPins(true, true, true, true, true);
    }

    public void rebuildPins(boolean removeExisting) {
        rebuildPins(removeExisting, true, true, true, true);
    }

    /**
     * Rebuilds the pins and markers on the map, then centers the map on the temporary alert pin or on the saved data.
     */
    public void rebuildPins(boolean removePins, boolean updateCurrentPin, boolean updatePlacePins, boolean updateAlerts, boolean pinsCreated) {

        //Ensure delegate has been set.
        if (delegate == null || !delegate.isMapLoaded()) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to rebuildPins.", context);
            return;
        }

        WeatherMap map = delegate.getMap();
        //Return if the map has not yet loaded.
        if (map == null) {
            return;
        }

        if (removePins) {
            removeAllPins();
        }
        if (updateCurrentPin) {
            placeCurrentLocationPin();
        }
        if (pinsCreated) {
            // The selection is reapplied before the favorite pins are rebuilt, and only to pins
            // already in pinMap at that point.
            BSMapLocation location = delegate.getLocationForID(selectedLocationID);
            if (location != null) {
                setSelectedLocationPin(location.location.getUuid());
            }
        }
        if (updatePlacePins) {
            rebuildFavoritePlacePins();
        }

        if (updateAlerts) {
            // When several alert locations are set, the alert is cleared without moving the
            // camera. A single alert point animates the camera there while keeping the current
            // zoom.
            if (BaronForecast.getInstance().isAlertLocationSet() && delegate.isMapLoaded()) {
                if (BaronForecast.getInstance().getAlertLocations() != null) {
                    BaronForecast.getInstance().clearAlertLocation();
                } else {
                    map.animateCamera(new LatLng(BaronForecast.getInstance().getAlertLat(), BaronForecast.getInstance().getAlertLon()), map.getCameraPosition().zoom);
                    BaronForecast.getInstance().clearAlertLocation();
                }
            }
        }
        rebuildMarkersForPins();

        PlacePin iconTmp;
        // "tempDevice1" is the key the first coordinate of updateTemporaryMarkers would carry
        // (prefix plus 1 - 0). When a pin with it is in pinMap, the camera fits the alert
        // locations instead of the saved data.
        if ((iconTmp = pinMap.get("tempDevice1")) != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // This loop expects getAlertLocations to be non-null here. LatLngBounds.Builder.build
            // throws if nothing was included, so an empty array also fails.
            LatLng[] coords = BaronForecast.getInstance().getAlertLocations();
            for (LatLng coord : coords) {
                builder.include(coord);
            }
            // The camera moves to the center of the bounds of all alert coordinates at a fixed
            // zoom of 7, not to a bounds fit.
            map.moveCamera(builder.build().getCenter(), 7);
            if (iconTmp.marker != null) {
                setLastSelectedPin(iconTmp);
            }
        } else {
            delegate.centerMapOnSavedData();
        }
    }

    public void rebuildMarkersForPins() {
        // The lookup map is emptied up front because every marker is recreated below and
        // re-registered by rebuildMarkerForPin.
        markerToPinMap.clear();
        for (PlacePin icon : pinMap.values()) {
            rebuildMarkerForPin(icon, false);
            // When several pins had a window open, the last one visited becomes lastSelectedPin.
            // HashMap order decides which one that is.
            if (icon.infoWindowShown && icon.marker != null) {
                setLastSelectedPin(icon);
                icon.marker.showInfoWindow();
            }
        }
    }

    /**
     * Sets the ID for the location that should be marked as 'selected' by the map controller.
     *
     * @param iD The ID of the location to set as selected.
     */
    public void setSelectedLocationID(String iD) {
        selectedLocationID = iD;
    }

    /**
     * Returns the PlacePin corresponding to the provided ID, if it exists.
     *
     * @param iD The ID of the location for the desired PlacePin.
     * @return The PlacePin for the provided ID.
     */
    public PlacePin getPin(String iD) {
        return pinMap.get(iD);
    }

    /**
     * Returns the PlacePin corresponding to the provided Marker, if it exists.
     *
     * @param marker The marker associated with the desired PlacePin.
     * @return The PlacePin for the provided marker.
     */
    public PlacePin getPin(Marker marker) {
        return markerToPinMap.get(marker);
    }

    /**
     * Returns true if current location pin is on the map.
     *
     * @return True if the pin is on the map.
     */
    public boolean hasCurrentLocationPin() {
        return pinMap.get(DEVICE_LOCATION_PIN_ID) != null;
    }

    /**
     * Places the current location pin on the map if the current location coordinates are not 0,0 and the map is not lapsing.
     */
    public void placeCurrentLocationPin() {
        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to place current location.", context);
            return;
        }

        BSMapLocation loc = delegate.getDeviceLocation();
        // A latitude or longitude of exactly 0 is treated as no fix. This also skips real points
        // on the equator or the prime meridian. Nothing is placed while the map is lapsing.
        if (loc != null && loc.location != null && loc.location.getLatitude() != 0 && loc.location.getLongitude() != 0 && !delegate.isMapLapsing()) {
            placeCurrentLocationPin(loc);
        }
    }

    /**
     * Places the current location pin on the map, at the specified location.
     *
     * @param loc The data pertaining to the current location.
     */
    private void placeCurrentLocationPin(BSMapLocation loc) {
        //Return if delegate or delegate's map is null.
        if (delegate == null || delegate.getMap() == null) {
            return;
        }

        //Return if pinLayer is null
        if (pinsLayer == null) {
            return;
        }

        //Remove current location before adding back to map with proper position.
        boolean infoWindowShown = false;
        // The old device pin is taken out of both maps and the layer before the new one is built.
        // Its open info-window state is carried over to the new marker.
        PlacePin icon = pinMap.get(DEVICE_LOCATION_PIN_ID);
        if (icon != null && icon.marker != null) {
            infoWindowShown = icon.marker.isInfoWindowShown();
            markerToPinMap.remove(icon.marker);
            pinMap.remove(DEVICE_LOCATION_PIN_ID);
            pinsLayer.removeMarker(icon.marker);
        }
        if (loc != null) {
            icon = delegate.getPinFactory().createPlacePin(loc, PlacePin.PinStyle.DEVICE_LOC, true);
            pinMap.put(DEVICE_LOCATION_PIN_ID, icon);
            rebuildMarkerForPin(icon, false);

            if (infoWindowShown) {
                icon.marker.showInfoWindow();
                setLastSelectedPin(icon);
            }
        }
    }

    /**
     * Creates a place pin and its marker for the specified location.
     *
     * @param loc The data pertaining to the location.
     */
    private PlacePin addPlacePin(BSMapLocation loc, boolean saved) {
        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to add a place pin.", context);
            return null;
        }
        boolean infoWindowShown = false;
        PlacePin icon = pinMap.get(loc.getID());
        if (icon != null && icon.marker != null) {
            infoWindowShown = icon.marker.isInfoWindowShown();
            markerToPinMap.remove(icon.marker);
            pinMap.remove(loc.getID());
            pinsLayer.removeMarker(icon.marker);
        }
        icon = delegate.getPinFactory().createPlacePin(loc, PlacePin.PinStyle.STANDARD, !saved);
        rebuildMarkerForPin(icon, false);
        if (infoWindowShown) {
            icon.marker.showInfoWindow();
            setLastSelectedPin(icon);
        }
        return icon;
    }


    /**
     * Selects the current location pin and and shows its info window.
     *
     * @param centerPin If true, the marker will be centered in the map.
     */
    public void selectCurrentLocationPin(boolean centerPin) {
        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to select current location pin.", context);
            return;
        }
        if (isDestroyed) {
            return;
        }

        BSMapLocation dLoc = delegate.getDeviceLocation();
        if (dLoc == null) {
            return;
        }
        PlacePin icon = pinMap.get(dLoc.getID());
        if (icon == null || icon.marker == null) {
            return;
        }
        setLastSelectedPin(icon);
        icon.marker.showInfoWindow();

        if (centerPin) {
            delegate.centerMapOnPin(icon);
        }
    }

    /**
     * Selects the active location pin and and shows its info window.
     *
     * @param centerPin If true, the marker will be centered in the map.
     */
    public void selectActiveLocationPin(boolean centerPin) {
        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to select active location pin.", context);
            return;
        }
        if (isDestroyed) {
            return;
        }

        BSMapLocation activeLocation = delegate.getActiveLocation();
        if (activeLocation == null) {
            return;
        }
        PlacePin icon = pinMap.get(activeLocation.getID());
        if (icon == null || icon.marker == null) {
            return;
        }
        setLastSelectedPin(icon);
        icon.marker.showInfoWindow();

        if (centerPin) {
            delegate.centerMapOnPin(icon);
        }
    }


    /**
     * Updates all favorite pins from the delegate's location list, adding missing pins and removing pins that are no longer present.
     */
    public void rebuildFavoritePlacePins() {

        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to update saved pins.", context);
            return;
        }

        temporaryMarker = null;

        //clear out anything from marker to pin that has a location uuid that's not from a temp location
        Set<Map.Entry<Marker, PlacePin>> entrySet = markerToPinMap.entrySet();
        for (Map.Entry<Marker, PlacePin> entry : entrySet) {
            PlacePin pin = entry.getValue();
            if (pin.loc.getUuid() != null && pin.loc.getUuid().length() > 0 && !pin.loc.getUuid().contains(TEMPORARY_LOCATION_PIN_ID)) {
                entry.getValue().stillPresent = false;
            }
        }

        List<BSMapLocation> mapFavorites = delegate.getLocationList();
        for (int i = 0; i < mapFavorites.size(); i++) {
            BSMapLocation loc = mapFavorites.get(i);
            // The current-location entry is skipped because the device pin is kept under
            // DEVICE_LOCATION_PIN_ID by placeCurrentLocationPin, not under its own ID.
            if (!loc.isCurrent) {
                PlacePin icon = pinMap.get(loc.getID());
                if (icon == null) {
                    // addPlacePin only adds to markerToPinMap, so the pin is recorded in pinMap
                    // here. Both maps must hold it for the removal pass to find and drop it
                    // together.
                    icon = addPlacePin(loc, true);
                    pinMap.put(loc.getID(), icon);
                }
                icon.stillPresent = true;
            }
        }

        // Removal goes through the iterator so entries can be dropped while walking the map
        // without a ConcurrentModificationException. The selected pin is cleared first so its
        // weather listener is detached before its marker goes away.
        Iterator<HashMap.Entry<Marker, PlacePin>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            PlacePin pin = iterator.next().getValue();
            if (pin.loc != null && pin.loc.getUuid() != null && pin.loc.getUuid().length() > 0 && !pin.stillPresent) {
                if (pin == lastSelectedPin) {
                    clearLastSelectedPin();
                }
                pinsLayer.removeMarker(pin.marker);
                pinMap.remove(pin.loc.getUuid());
                iterator.remove();
            }
        }
    }

    /**
     * Updates the provided marker on the map.
     *
     * @param pin The PlacePin of the marker that needs to be rebuilt.
     */
    public void rebuildMarkerForPin(PlacePin pin, boolean reDisplayInfoWindow) {

        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to update markers.", context);
            return;
        }
        // Selection is decided by comparing the location UUID with selectedLocationID, so the
        // marker factory can style the selected pin differently. This needs a non-null UUID.
        pin.selected = pin.loc.getUuid().equals(selectedLocationID);

        Marker oldMarker = pin.marker;

        boolean infoWindowShown = false;
        // The old marker is dropped from both the lookup map and the layer before a new one is
        // created. Otherwise a stale Marker key would still map to this pin.
        if (oldMarker != null) {
            infoWindowShown = oldMarker.isInfoWindowShown();

            markerToPinMap.remove(oldMarker);
            pinsLayer.removeMarker(oldMarker);
        }

        // The factory may return null. In that case the pin is left without a marker and is not
        // put in markerToPinMap, and later calls check pin.marker for null.
        pin.marker = delegate.getMarkerFactory().createMarker(context, pinsLayer, pin);
        if (pin.marker != null) {
            markerToPinMap.put(pin.marker, pin);

            // The info window is reopened only when the caller asks for it and the old marker had
            // it open. rebuildMarkersForPins passes false and restores windows from the cached
            // infoWindowShown flag instead.
            if (infoWindowShown && reDisplayInfoWindow) {
                pin.marker.showInfoWindow();
                setLastSelectedPin(pin);
            }
        }
    }

    /**
     * Redisplays the infoWindow for the provided pin's marker, if it is shown.
     *
     * @param pin The PlacePin associated with the marker whose info window needs to be reloaded.
     */
    public final void redisplayInfoWindow(PlacePin pin) {

        if ((pin.marker != null) && pin.marker.isInfoWindowShown()) {
            pin.marker.hideInfoWindow();
            pin.marker.showInfoWindow();
        }
    }

    /**
     * Redisplays the infoWindow for the provided pin's marker, if it is shown.
     *
     * @param pin The PlacePin associated with the marker that needs to be redisplayed on the map.
     */
    public void redisplayWeatherInfo(PlacePin pin) {
        redisplayInfoWindow(pin);
    }

    /**
     * Redisplays the infoWindow for the currently selected marker.
     */
    public void showLastSelectedPinInfoWindow() {
        if (lastSelectedPin != null && lastSelectedPin.marker != null && lastSelectedPin.marker.isInfoWindowShown()) {
            lastSelectedPin.marker.hideInfoWindow();
            lastSelectedPin.marker.showInfoWindow();
        }
    }

    public void hideAllInfoWindows() {
        if (pinsLayer != null) {
            pinsLayer.hideAllInfoWindows();
        }
    }

    /**
     * Removes the first temporary pin found from the pinMap and the markerToPinMap, along with its marker.
     */
    private void removeAllTemporaryPins() {

        // The loop stops after the first key that matches. Stopping also avoids changing pinMap
        // while its key set is being iterated.
        for (String key : pinMap.keySet()) {
            if (key.contains(TEMPORARY_LOCATION_PIN_ID)) {
                PlacePin pin = pinMap.get(key);
                markerToPinMap.remove(pin.marker);
                pinsLayer.removeMarker(pin.marker);
                pinMap.remove(key);
                break;
            }
        }
    }

    /**
     * Replaces the temporary markers with markers at the provided coordinates.
     *
     * @param coord      The coordinates for the temporary markers.
     * @param nickName   The temporary markers' nickname.  If null, the name is taken from a reverse geocode.
     * @param showWindow Whether the temporary marker becomes the last selected pin.
     * @param centerMap  Whether the map should be centered on the marker.
     */
    public void updateTemporaryMarkers(final LatLng[] coord, String nickName, boolean showWindow, boolean centerMap) {

        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to update temp markers.", context);
            return;
        }
        removeAllTemporaryPins();
        temporaryMarker = null;
        clearLastSelectedPin();

        if (coord == null) {
            return;
        }

        for (int i = 0; i < coord.length; i++) {
            final LatLng coordinateToDraw = coord[i];

            // Create a temporary location model
            final BSLocationModel locationModel;
            boolean needGeocode = false;
            String pinNickName = nickName;

            if (pinNickName == null) {
                pinNickName = String.format("");
                needGeocode = true;
            }
            // The pin ID is the temporary prefix followed by 1 - i, so the first coordinate gets
            // "tempDevice1", the second "tempDevice0" and a third "tempDevice-1". Every one of
            // them contains TEMPORARY_LOCATION_PIN_ID, which is what the favorite rebuild and the
            // info-window click test for.
            PlacePin tempDeviceIcon = delegate.getPinFactory().createPlacePin(TEMPORARY_LOCATION_PIN_ID + (1 - i), pinNickName, PlacePin.PinStyle.TEMPORARY, coordinateToDraw);
            rebuildMarkerForPin(tempDeviceIcon, false);
            locationModel = tempDeviceIcon.loc;

            //Grab the city name and state abbreviation from the geocode.
            if (needGeocode) {

                Geocoder.reverseGeocodeCoordinate(coordinateToDraw, new Geocoder.OnGeocodeCompletionCallback() {
                    @Override
                    public void onDataNotAvailable() {
                    }

                    @Override
                    public void onComplete(@NonNull PlacemarkArray placemarks) {
                        // Only the first placemark is used, and the array must hold at least one.
                        // The name is written into the location model after the marker already
                        // exists, so the open window is redrawn to show it.
                        Placemark placemark = placemarks.get(0);
                        if (placemark.state != null && placemark.state.getShortName() != null) {
                            locationModel.setNickName(placemark.city + ", " + placemark.state.getShortName());
                        } else if (placemark.state != null) {
                            // When there is no short name, the state object's own string form is
                            // used.
                            locationModel.setNickName(placemark.city + ", " + placemark.state);
                        } else {
                            locationModel.setNickName(placemark.city);
                        }

                        if (lastSelectedPin != null && lastSelectedPin.marker != null && lastSelectedPin.marker.isInfoWindowShown()) {
                            lastSelectedPin.marker.hideInfoWindow();
                            lastSelectedPin.marker.showInfoWindow();
                        }


                    }
                });
            }

            // Only the marker of the last coordinate is kept as temporaryMarker, and with
            // showWindow it also becomes the last selected pin.
            temporaryMarker = tempDeviceIcon.marker;
            if (showWindow) {
                setLastSelectedPin(tempDeviceIcon);
                if (centerMap) {
                    delegate.centerMapLocation(coordinateToDraw.latitude, coordinateToDraw.longitude);
                }
            }
        }
    }

    /**
     * Replaces the temporary marker with a marker at the provided coordinate.
     *
     * @param coord      The coordinate that the user tapped on.
     * @param nickName   The temporary marker's nickname.  If null, the name is taken from a reverse geocode.
     * @param showWindow Whether or not to show the temporary marker's info window.
     * @param centerMap  Whether the map should be centered on the marker.
     */
    public void updateTemporaryMarker(final LatLng coord, String nickName, boolean showWindow, boolean centerMap) {
        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting to update temp markers.", context);
            return;
        }

        removeAllTemporaryPins();
        temporaryMarker = null;
        clearLastSelectedPin();

        if (coord == null) {
            return;
        }

        // Create a temporary location model
        final BSLocationModel locationModel;
        boolean needGeocode = false;

        if (nickName == null) {
            nickName = String.format("");
            needGeocode = true;
        }
        PlacePin tempDeviceIcon = delegate.getPinFactory().createPlacePin(TEMPORARY_LOCATION_PIN_ID, nickName, PlacePin.PinStyle.TEMPORARY, coord);
        pinMap.put(TEMPORARY_LOCATION_PIN_ID, tempDeviceIcon);
        rebuildMarkerForPin(tempDeviceIcon, false);
        locationModel = tempDeviceIcon.loc;

        //Grab the city name and state abbreviation from the geocode.
        if (needGeocode) {

            Geocoder.reverseGeocodeCoordinate(coord, new Geocoder.OnGeocodeCompletionCallback() {
                @Override
                public void onDataNotAvailable() {
                }

                @Override
                public void onComplete(@NonNull PlacemarkArray placemarks) {
                    Placemark placemark = placemarks.get(0);
                    if (placemark.state != null && placemark.state.getShortName() != null) {
                        locationModel.setNickName(placemark.city + ", " + placemark.state.getShortName());
                    } else if (placemark.state != null) {
                        locationModel.setNickName(placemark.city + ", " + placemark.state);
                    } else {
                        locationModel.setNickName(placemark.city);
                    }

                    if (lastSelectedPin != null && lastSelectedPin.marker != null && lastSelectedPin.marker.isInfoWindowShown()) {
                        lastSelectedPin.marker.hideInfoWindow();
                        lastSelectedPin.marker.showInfoWindow();
                    }


                }
            });
        }

        temporaryMarker = tempDeviceIcon.marker;
        if (showWindow) {
            setLastSelectedPin(tempDeviceIcon);
            // Unlike the multi-coordinate version, this one also opens the info window.
            tempDeviceIcon.marker.showInfoWindow();
            if (centerMap) {
                delegate.centerMapLocation(coord.latitude, coord.longitude);
            }
        }

    }

    /**
     * Updates the temporary marker.
     *
     * @param coord The coordinate that the user tapped on.
     */
    protected void updateTemporaryMarker(final LatLng coord) {
        updateTemporaryMarker(coord, null, true, false);
    }

    /**
     * Sets the marker associated with the provided ID as the selected marker and rebuilds the previously and newly selected markers.
     *
     * @param newID The ID of the location to set as the selected marker.
     */
    public void setSelectedLocationPin(String newID) {
        // The IDs are compared ignoring case, so a change that only differs in case does nothing.
        // Both the previously and the newly selected pins are rebuilt so each marker picks up its
        // new selected state from rebuildMarkerForPin. newID must not be null.
        if (!newID.equalsIgnoreCase(selectedLocationID)) {
            String oldID = selectedLocationID;
            selectedLocationID = newID;
            PlacePin icon = pinMap.get(oldID);
            if (icon != null) {
                rebuildMarkerForPin(icon, true);
            }
            icon = pinMap.get(selectedLocationID);
            if (icon != null) {
                rebuildMarkerForPin(icon, true);
            }
        }
    }

    /**
     * Set's the last selected pin and add a listener to its location model to handle alerts and current condition updates.
     * The location model's listener will be removed from the previous last selected pin.
     *
     * @param pin That pin that has been tapped by the user.
     */
    private void setLastSelectedPin(PlacePin pin) {
        // The shared listener is always detached from the old location before it is attached to
        // the new one. This keeps at most one location model notifying this controller.
        if (lastSelectedPin != null) {
            clearLastSelectedPin();
        }
        lastSelectedPin = pin;
        lastSelectedPin.loc.addWeatherListener(getLocListener());
    }

    /**
     * Clear the last selected pin and remove the listener.
     */
    private void clearLastSelectedPin() {
        if (lastSelectedPin != null) {
            lastSelectedPin.loc.removeWeatherListener(getLocListener());
            lastSelectedPin = null;
        }
    }

    /**
     * Get the location model listener to handle alerts and current condition updates.  This will refresh the info window.
     *
     * @return The location model listener.
     */
    private BSWeatherLocationModelListener getLocListener() {

        // One listener instance is created lazily and reused, so removeWeatherListener can find
        // the same object that addWeatherListener registered.
        if (locListener == null) {
            locListener = new BSWeatherLocationModelListener() {

                @Override
                public void willUpdateTodayForecast() {

                }

                @Override
                public void didUpdateTodayForecast() {

                }

                @Override
                public void willUpdateCurrentConditions() {

                }

                @Override
                public void didUpdateCurrentConditions() {

                    // Model callbacks may arrive off the main thread. Marker calls are posted to
                    // the main looper, and hiding then showing the window makes it redraw with the
                    // new data.
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    mainHandler.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             if (lastSelectedPin != null && lastSelectedPin.marker != null && lastSelectedPin.marker.isInfoWindowShown()) {
                                                 lastSelectedPin.marker.hideInfoWindow();
                                                 lastSelectedPin.marker.showInfoWindow();
                                             }
                                         }
                                     }
                    );

                }

                @Override
                public void willUpdateDailyForecast() {

                }

                @Override
                public void didUpdateDailyForecast() {

                }

                @Override
                public void willUpdateHourlyForecast() {

                }

                @Override
                public void didUpdateHourlyForecast() {

                }

                @Override
                public void willUpdateMoonPhases() {

                }

                @Override
                public void didUpdateMoonPhases() {

                }

                @Override
                public void willUpdateSunEvents() {

                }

                @Override
                public void didUpdateSunEvents() {

                }

                @Override
                public void willUpdateAlerts() {

                }

                @Override
                public void didUpdateAlerts() {

                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    mainHandler.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             if (lastSelectedPin != null && lastSelectedPin.marker != null && lastSelectedPin.marker.isInfoWindowShown()) {
                                                 lastSelectedPin.marker.hideInfoWindow();
                                                 lastSelectedPin.marker.showInfoWindow();
                                             }
                                         }
                                     }
                    );

                }
            };
        }
        return locListener;
    }

    /**
     * MetarPinsLayer Listener -- When an onscreen marker is tapped, set the active marker.
     *
     * @param marker The marker that was tapped.
     */
    @Override
    public void metarPinsLayerOnMarkerClick(Marker marker) {

        PlacePin pin = markerToPinMap.get(marker);
        if (pin != null) {
            setLastSelectedPin(pin);
        }

        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
            // Centering only follows opening a window, not closing one. The -1 is passed through
            // to the delegate unchanged.
            if (delegate != null && delegate.shouldUseViewCentering()) {
                delegate.centerMapLocation(marker.getPosition().latitude, marker.getPosition().longitude, -1);
            }
        }

    }

    @Override
    public void metarPinsLayerOnInfoWindowClick(Marker marker) {
        handleInfoWindowClick(marker);
    }


    @Override
    public void metarPinsLayerOnMapClick(LatLng latLng) {
        handleMapClick(latLng);
    }

    @Override
    public void metarPinsLayerOnMapLongClick(LatLng latLng) {
        handleMapLongClick(latLng);
    }


    /**
     * When the InfoWindowClick is tapped on a marker without popups, show the alert dialog for the location data.
     *
     * @param marker The marker that was tapped for info window.
     */
    private void handleInfoWindowClick(Marker marker) {

        PlacePin pin = markerToPinMap.get(marker);
        if (pin != null) {

            setLastSelectedPin(pin);

            // Pins without an alert list never open the dialog, even temporary ones.
            if (pin.loc.getAlerts() == null) {
                return;
            }

            // Show the alert listing if this is a temporary marker or has a non-zero alert count
            if (pin.loc.getUuid().contains(TEMPORARY_LOCATION_PIN_ID) || pin.loc.getAlerts().size() > 0) {

                if (delegate != null) {
                    delegate.showLocationConditionsDialog(pin);
                }
            }
        }
    }

    /**
     * This is invoked when the map is tapped.  If the last selected pin is visible, its info window is hidden and a temporary marker is removed.  Otherwise, unless long press queries are used, a visible temporary marker is removed or a new one is added at the tapped location.
     *
     * @param coord The coordinate that the user tapped.
     */
    protected void handleMapClick(LatLng coord) {
        // With long-press queries, a tap only dismisses a visible selection. Creating a temporary
        // marker is left to the long press.
        if (delegate != null && delegate.shouldUseLongPressQuery()) {
            if (lastSelectedPin != null && lastSelectedPin.marker != null && isVisible(lastSelectedPin.marker)) {
                lastSelectedPin.marker.hideInfoWindow();
                if (lastSelectedPin.isTemporary()) {
                    pinsLayer.removeMarker(lastSelectedPin.marker);
                }
                clearLastSelectedPin();
                temporaryMarker = null;
            }
        } else {
            if (lastSelectedPin != null && lastSelectedPin.marker != null && isVisible(lastSelectedPin.marker)) {
                lastSelectedPin.marker.hideInfoWindow();
                if (lastSelectedPin.isTemporary()) {
                    pinsLayer.removeMarker(lastSelectedPin.marker);
                }
                clearLastSelectedPin();
                temporaryMarker = null;
            } else if (temporaryMarker != null && isVisible(temporaryMarker)) {
                updateTemporaryMarker(null);
            } else {
                updateTemporaryMarker(coord);
            }
        }
    }

    /**
     * This is invoked when the map is long pressed.  When long press queries are used, a visible last selected pin is deselected, otherwise a visible temporary marker is removed or a new one is added at the pressed location.
     *
     * @param coord The coordinate that the user tapped.
     */
    protected void handleMapLongClick(LatLng coord) {

        if (delegate == null) {
            Logger.iLog(TAG, "Please connect PinControllerDelegate to controller before attempting handleMapLongClick.", context);
            return;
        }
        if (delegate.shouldUseLongPressQuery()) {
            if (lastSelectedPin != null && lastSelectedPin.marker != null && isVisible(lastSelectedPin.marker)) {
                lastSelectedPin.marker.hideInfoWindow();
                if (lastSelectedPin.isTemporary()) {
                    pinsLayer.removeMarker(lastSelectedPin.marker);
                }
                clearLastSelectedPin();
                temporaryMarker = null;
            } else if (temporaryMarker != null && isVisible(temporaryMarker)) {
                updateTemporaryMarker(null);
            } else {
                updateTemporaryMarker(coord);
            }
        }
    }

    /**
     * @param marker The marker of interest.
     * @return true if the marker is visible on the map, false otherwise.
     */
    protected boolean isVisible(Marker marker) {

        if (delegate == null || delegate.getMap() == null) {
            return false;
        }
        // A marker counts as visible when its position lies inside the current visible-region
        // bounds. Whether its info window is open plays no part.
        LatLng markerLatLng = marker.getPosition();
        return delegate.getMap().getProjection().getVisibleRegion().latLngBounds.contains(markerLatLng);
    }

    public void setLastSelectedPin(Marker marker) {
    }
}
