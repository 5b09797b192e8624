package com.sybemex.forecastsdk.ui.maps;

import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.maps.pins.PinController;

/** A location as the map sees it: a saved place, or the device's own when isCurrent. */
public class BSMapLocation {
    public BSLocationModel location;
    public boolean isCurrent;

    public BSMapLocation(BSLocationModel location, boolean isCurrent) {
        this.location = location;
        this.isCurrent = isCurrent;
    }

    /** The pin key: the device location's is PinController.DEVICE_LOCATION_PIN_ID. */
    public String getID() {
        return isCurrent ? PinController.DEVICE_LOCATION_PIN_ID : location.getUuid();
    }
}
