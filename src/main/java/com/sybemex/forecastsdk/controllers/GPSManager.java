/*
 * Asks the platform location service for network and GPS updates once a context and location
 * permission are there, and passes each fix and each change of service state to its listeners.
 * Requests use a minimum interval of one minute and a minimum distance of 100 metres, and updates
 * arrive on the main looper. start runs whenever a listener is added and again when the permission
 * request is granted. The started flag makes every later call do nothing, so providers are
 * registered once per instance.
 */
package com.sybemex.forecastsdk.controllers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Takes the device's positions from the platform location service once location permission is granted, and hands them on. */
public class GPSManager implements LocationListener {

    /**
     * 60 * 1000 ms is one minute.
     */
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 100;
    private static GPSManager instance;

    /**
     * Guarded by its own monitor; callbacks go to copies.
     */
    private final List<GPSManagerListener> listeners = new ArrayList<>();
    /**
     * Set on the first start that gets past its checks and never cleared.
     */
    private boolean started;

    public static synchronized GPSManager getInstance() {
        if (instance == null) {
            instance = new GPSManager();
        }
        return instance;
    }

    public void addGPSListener(GPSManagerListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        // Before a context is set or permission is granted this start does nothing; the permission
        // result starts it later.
        start();
    }

    /** True when the app may read the device's location and a location provider is on. */
    public boolean hasGPS() {
        LocationManager manager = manager();
        // Permission and a non-null manager are checked before the providers are queried, so a
        // missing context gives false instead of an error.
        return permitted() && manager != null
                && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Takes the answer to the host screen's location permission request. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked; the first fine or coarse entry triggers the decision, and
        // locationGranted then looks at every entry, so coarse granted with fine denied still
        // counts as authorized.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (locationGranted(permissions, grantResults)) {
                    for (GPSManagerListener listener : listeners()) {
                        listener.servicesAuthorized();
                    }
                    start();
                } else {
                    for (GPSManagerListener listener : listeners()) {
                        listener.servicesDenied();
                    }
                }
                // Returns after the first location entry, so listeners are told once per result.
                return;
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void start() {
        LocationManager manager = manager();
        // A missing context or permission leaves started false, so a later call can try again.
        if (started || manager == null || !permitted()) {
            return;
        }
        // Set before the requests, so a listener that calls back in from servicesStarted does not
        // register a second time.
        started = true;
        for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            // Only providers the device has are asked; with neither of them, started is still set
            // and listeners still hear servicesStarted.
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
            }
        }
        for (GPSManagerListener listener : listeners()) {
            listener.servicesStarted();
        }
        // The network provider's last known fix is passed on at once, so listeners get a position
        // before the first update; a null one is skipped.
        Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last != null) {
            onLocationChanged(last);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        for (GPSManagerListener listener : listeners()) {
            listener.locationUpdatedWith(location);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Any provider turning on is reported as services started.
        for (GPSManagerListener listener : listeners()) {
            listener.servicesStarted();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Listeners hear of a stop only when neither provider is left on or permission is gone.
        if (!hasGPS()) {
            for (GPSManagerListener listener : listeners()) {
                listener.servicesStopped();
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private boolean permitted() {
        Context context = ApplicationContextManager.getInstance().getAppContext();
        // Either fine or coarse permission is enough; a null context counts as not permitted.
        return context != null && (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean locationGranted(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            // True when any fine or coarse entry was granted, whatever its position.
            if ((permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    private LocationManager manager() {
        Context context = ApplicationContextManager.getInstance().getAppContext();
        // Null until the application context is set; callers treat null as no location service.
        return context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private List<GPSManagerListener> listeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
