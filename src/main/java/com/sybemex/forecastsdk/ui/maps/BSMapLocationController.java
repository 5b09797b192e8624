package com.sybemex.forecastsdk.ui.maps;

import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.ArrayList;
import java.util.List;

/** The map's view of the saved, device, active and selected locations, from a data source or the SDK's managers. */
public class BSMapLocationController {
    private final List<BSMapLocation> favorites = new ArrayList<>();
    private BSMapLocation current, active, selected;

    public void refreshForDataSource(BSLocationDataSource dataSource) {
        refresh(dataSource.getOrderedLocationList(false), dataSource.getDeviceLocation(),
                BSActiveLocationManager.getInstance().getActiveLocation(), dataSource.getSelectedLocation());
    }

    public void refreshWithoutDataSource() {
        refresh(BSFavLocManager.getInstance().getLocations(), BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation(),
                BSActiveLocationManager.getInstance().getActiveLocation(), BSActiveLocationManager.getInstance().getSelectedLocation());
    }

    private void refresh(List<BSLocationModel> saved, BSLocationModel device, BSLocationModel activeLoc, BSLocationModel selectedLoc) {
        favorites.clear();
        for (BSLocationModel loc : saved) {
            favorites.add(new BSMapLocation(loc, false));
        }
        current = device != null ? new BSMapLocation(device, true) : null;
        active = wrap(activeLoc);
        selected = wrap(selectedLoc);
    }

    private BSMapLocation wrap(BSLocationModel loc) {
        if (loc == null) return null;
        if (current != null && current.location == loc) return current;
        return new BSMapLocation(loc, false);
    }

    public boolean hasActiveLocation() { return active != null; }
    public BSMapLocation getCurrentLocation() { return current; }
    public BSMapLocation getSelectedLocation() { return selected; }
    public void clearSelectedLocation() { selected = null; }
    public BSMapLocation getActiveLocation() { return active; }

    public BSMapLocation getFavoriteLocationForID(String id) {
        for (BSMapLocation loc : favorites) {
            if (loc.getID().equals(id)) return loc;
        }
        return null;
    }

    /** The saved locations, followed by the device's when asked for and known. */
    public List<BSMapLocation> getLocations(boolean includeCurrent) {
        List<BSMapLocation> list = new ArrayList<>(favorites);
        if (includeCurrent && current != null) list.add(current);
        return list;
    }
}
