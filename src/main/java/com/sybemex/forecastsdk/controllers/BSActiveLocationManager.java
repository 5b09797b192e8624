/*
 * Keeps one shared record of the active location and of the location chosen to be shown next. The
 * active one is stored by id in private preferences so it survives restarts; the selected one
 * lives only in memory. The active location is worked out on each read: the device location when
 * its id matches the stored one, else a search of the saved locations.
 * updateActiveLocationIfNeeded switches the stored id and tells the listeners, and
 * setSelectedLocation tells this manager's listeners and then BSFavLocManager's. The application
 * context must be set before load or any change, since the preferences come from it.
 */
package com.sybemex.forecastsdk.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The active location (the one the screens open on: the device's once it has a fix, else the
 * first saved one) and the one-shot selected location.
 */
public class BSActiveLocationManager {

    /**
     * Created lazily, under the class lock, by getInstance.
     */
    private static BSActiveLocationManager instance;

    /**
     * Guarded by its own monitor; events go to a copy, so a listener may add or remove itself
     * while it is being told.
     */
    private final List<BSActiveLocationManagerListener> listeners = new ArrayList<>();
    /**
     * The active location's id; it stays null until load finds a stored one or an update picks a
     * location.
     */
    private String activeUuid;
    private BSLocationModel selectedLocation;

    public static synchronized BSActiveLocationManager getInstance() {
        if (instance == null) {
            instance = new BSActiveLocationManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ApplicationContextManager.getInstance().getAppContext().getSharedPreferences("BaronActiveLocation", Context.MODE_PRIVATE);
    }

    /**
     * With nothing stored, activeUuid stays null and getActiveLocation returns null until an
     * update picks a location.
     */
    public void load() {
        activeUuid = prefs().getString("active", null);
    }

    public BSLocationModel getActiveLocation() {
        BSLocationModel device = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        // The device location is returned only when it is usable and is the active one; a stored
        // id that no saved location has gives null.
        if (device != null && device.getUuid().equals(activeUuid)) {
            return device;
        }
        return activeUuid == null ? null : BSFavLocManager.getInstance().getLocationForId(activeUuid);
    }

    /** Makes the device location active once it is usable, or the first saved one while none is active. */
    public void updateActiveLocationIfNeeded() {
        BSLocationModel active = getActiveLocation();
        BSLocationModel device = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        BSLocationModel wanted = active;
        // Example: a usable device location whose id is not the active one becomes wanted even
        // while a saved location is active; with no usable device location and nothing active, the
        // first saved location is taken.
        if (device != null && !device.getUuid().equals(activeUuid)) {
            wanted = device;
        } else if (active == null && !BSFavLocManager.getInstance().getLocations().isEmpty()) {
            wanted = BSFavLocManager.getInstance().getLocations().get(0);
        }
        // Reference comparison: nothing is stored or announced when wanted is the very object
        // already returned as active, so repeated calls stay quiet.
        if (wanted != null && wanted != active) {
            activeUuid = wanted.getUuid();
            // apply writes in the background; the in-memory id is already set, so later reads see
            // the change at once.
            prefs().edit().putString("active", activeUuid).apply();
            for (BSActiveLocationManagerListener listener : listeners()) {
                listener.activeLocationChanged(wanted);
            }
        }
    }

    public BSLocationModel getSelectedLocation() {
        return selectedLocation;
    }

    /** The location chosen to be shown next (e.g. in the locations list); the screens are told. */
    public void setSelectedLocation(BSLocationModel location) {
        selectedLocation = location;
        for (BSActiveLocationManagerListener listener : listeners()) {
            listener.selectedLocationChanged(location);
        }
        // BSFavLocManager passes the same location on to its own listeners, after this manager's
        // listeners.
        BSFavLocManager.getInstance().selectedLocationChanged(location);
    }

    /**
     * Clears the selection without telling any listener.
     */
    public void clearSelected() {
        selectedLocation = null;
    }

    public void addLocationChangeListener(BSActiveLocationManagerListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeLocationChangeListener(BSActiveLocationManagerListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Copied under the lock so the notifying loops run without holding it.
     */
    private List<BSActiveLocationManagerListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
