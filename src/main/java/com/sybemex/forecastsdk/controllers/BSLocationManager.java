/*
 * Serves the screens' location lists by joining the usable device location from BSDeviceManager
 * with the saved locations from BSFavLocManager. Selection calls pass straight through to
 * BSActiveLocationManager, and this class keeps no state of its own.
 */
package com.sybemex.forecastsdk.controllers;

import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.List;

/** The screens' default locations: the usable device location first, then the saved ones. */
public class BSLocationManager implements BSLocationDataSource {

    @Override
    public List<BSLocationModel> getOrderedLocationList(boolean includeDeviceLocation) {
        // getLocations returns a copy, so putting the device location in front here does not
        // change the saved list.
        List<BSLocationModel> list = BSFavLocManager.getInstance().getLocations();
        BSLocationModel device = getDeviceLocation();
        if (includeDeviceLocation && device != null) {
            list.add(0, device);
        }
        return list;
    }

    @Override
    public BSLocationModel getDeviceLocation() {
        return BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
    }

    @Override
    public BSLocationModel getLocationForId(String uuid) {
        BSLocationModel device = getDeviceLocation();
        // An id lookup checks the device location first, then the saved locations; when neither
        // matches, the result is null.
        return device != null && device.getUuid().equals(uuid) ? device : BSFavLocManager.getInstance().getLocationForId(uuid);
    }

    @Override
    public BSLocationModel getSelectedLocation() {
        return BSActiveLocationManager.getInstance().getSelectedLocation();
    }

    @Override
    public void clearSelectedLocation() {
        BSActiveLocationManager.getInstance().clearSelected();
    }
}
