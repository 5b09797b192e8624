/*
 * Builds map-side wrappers for the saved places and for the active and selected places. They come
 * either from a caller's BSLocationDataSource or from the SDK's singleton managers. Each refresh
 * rebuilds the saved list and rewraps the active and selected places. The device location, by
 * contrast, is read again on every getCurrentLocation call, and its wrapper is reused while the
 * underlying model object stays the same. A refresh also records which source was used, so later
 * device lookups read from that same source.
 */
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
    /**
     * The saved places, each wrapped with isCurrent false; they are rebuilt on every refresh.
     */
    private final List<BSMapLocation> favorites = new ArrayList<>();
    private BSMapLocation current, active, selected;
    /**
     * Null means the singleton managers are the source.
     */
    private BSLocationDataSource dataSource;

    public void refreshForDataSource(BSLocationDataSource dataSource) {
        this.dataSource = dataSource;
        // The saved list and the selection come from the source, but the active place always comes
        // from BSActiveLocationManager.
        refresh(dataSource.getOrderedLocationList(false), BSActiveLocationManager.getInstance().getActiveLocation(), dataSource.getSelectedLocation());
    }

    public void refreshWithoutDataSource() {
        dataSource = null;
        refresh(BSFavLocManager.getInstance().getLocations(), BSActiveLocationManager.getInstance().getActiveLocation(),
                BSActiveLocationManager.getInstance().getSelectedLocation());
    }

    private void refresh(List<BSLocationModel> saved, BSLocationModel activeLoc, BSLocationModel selectedLoc) {
        // Cleared first, so repeated refreshes replace the entries instead of adding duplicates.
        favorites.clear();
        for (BSLocationModel loc : saved) {
            favorites.add(new BSMapLocation(loc, false));
        }
        // dataSource is already set by the caller at this point, so wrap's device lookup reads
        // from the same source as this refresh.
        active = wrap(activeLoc);
        selected = wrap(selectedLoc);
    }

    private BSMapLocation wrap(BSLocationModel loc) {
        if (loc == null) return null;
        BSMapLocation device = getCurrentLocation();
        // Identity, not equality: if the active or selected model is the very object that the
        // device location returns, the shared device wrapper is reused, so isCurrent is true and
        // getID gives the device pin id. Any other model gets a new wrapper that is not current.
        return device != null && device.location == loc ? device : new BSMapLocation(loc, false);
    }

    /** The device's location as it is now (it becomes known and moves after the last refresh). */
    public BSMapLocation getCurrentLocation() {
        BSLocationModel device = dataSource != null ? dataSource.getDeviceLocation() : BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (device == null) {
            current = null;
        } else if (current == null || current.location != device) {
            current = new BSMapLocation(device, true);
        }
        return current;
    }

    public boolean hasActiveLocation() { return active != null; }
    public BSMapLocation getSelectedLocation() { return selected; }
    public void clearSelectedLocation() { selected = null; }
    public BSMapLocation getActiveLocation() { return active; }

    public BSMapLocation getFavoriteLocationForID(String id) {
        for (BSMapLocation loc : favorites) {
            // Only the saved places are searched, in order; the first wrapper whose id matches
            // wins, and null is returned when none does.
            if (loc.getID().equals(id)) return loc;
        }
        return null;
    }

    /** The saved locations, followed by the device's when asked for and known. */
    public List<BSMapLocation> getLocations(boolean includeCurrent) {
        // A copy, so callers can change the returned list without touching favorites.
        List<BSMapLocation> list = new ArrayList<>(favorites);
        // getCurrentLocation refreshes current before it is appended, so the device entry is never
        // stale here.
        if (includeCurrent && getCurrentLocation() != null) list.add(current);
        return list;
    }
}
