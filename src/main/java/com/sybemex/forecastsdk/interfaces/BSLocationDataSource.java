package com.sybemex.forecastsdk.interfaces;

import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.List;

/** The locations the forecast and map screens show. */
public interface BSLocationDataSource {
    /** The saved locations in their order, led by the device location when it is asked for and usable. */
    List<BSLocationModel> getOrderedLocationList(boolean includeDeviceLocation);

    BSLocationModel getDeviceLocation();

    BSLocationModel getLocationForId(String uuid);

    BSLocationModel getSelectedLocation();

    void clearSelectedLocation();
}
