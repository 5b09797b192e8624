/*
 * Keeps one shared instance that passes position fixes and compass headings on to registered
 * listeners. Each listener list starts its system subscription when its first listener is added
 * and ends it when its last is removed, so every add must be paired with a remove of the same
 * listener object. Location callbacks arrive on the main looper. Listeners are called over a copy
 * of the list, so a listener may remove itself inside its callback. The last known fix can be read
 * at any time without subscribing.
 */
package com.bradanor.velocityweather.Utilities;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's position, from Android's location service (GPS and network providers), and its
 * compass heading, from the rotation vector sensor. The services are listened to while anyone
 * listens here.
 */
public final class LocationManager {

    public interface OnLocationUpdateListener {
        void onLocationUpdate(LatLng location);

        void gpsNotEnabled();
    }

    public interface OnHeadingUpdateListener {
        void onHeadingUpdate(float heading);
    }

    private static final LocationManager instance = new LocationManager();

    /**
     * GPS first, then network; both are read for last fixes and both are subscribed, so fixes from
     * either reach the listeners.
     */
    private static final String[] PROVIDERS = {android.location.LocationManager.GPS_PROVIDER,
            android.location.LocationManager.NETWORK_PROVIDER};

    private final List<OnLocationUpdateListener> locationListeners = new ArrayList<>();
    private final List<OnHeadingUpdateListener> headingListeners = new ArrayList<>();

    /**
     * One system listener serves every OnLocationUpdateListener; removeUpdates with this same
     * object ends both provider subscriptions.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
            // Walking a copy lets a listener add or remove listeners inside its callback without a
            // ConcurrentModificationException.
            for (OnLocationUpdateListener listener : new ArrayList<>(locationListeners)) {
                listener.onLocationUpdate(position);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        @Override
        public void onProviderEnabled(@NonNull String provider) { }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
            // Only the GPS provider turning off is reported; the network provider going off is
            // ignored.
            if (!android.location.LocationManager.GPS_PROVIDER.equals(provider)) return;
            for (OnLocationUpdateListener listener : new ArrayList<>(locationListeners)) {
                listener.gpsNotEnabled();
            }
        }
    };

    private final SensorEventListener headingListener = new SensorEventListener() {
        // Buffers reused on each sensor event: a 3x3 rotation matrix and azimuth, pitch and roll.
        private final float[] rotation = new float[9];
        private final float[] orientation = new float[3];

        @Override
        public void onSensorChanged(SensorEvent event) {
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
            SensorManager.getOrientation(rotation, orientation);
            // Azimuth comes in radians from -π to π; adding 360 and taking the remainder maps it
            // to 0 up to under 360, e.g. -90° becomes 270°.
            float heading = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
            for (OnHeadingUpdateListener listener : new ArrayList<>(headingListeners)) {
                listener.onHeadingUpdate(heading);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }
    };

    private LocationManager() { }

    public static LocationManager getInstance() {
        return instance;
    }

    /**
     * The newest last known fix of the providers, or null when there is none or no permission.
     */
    @Nullable
    public LatLng getLastKnownLocation(@NonNull Context context) {
        android.location.LocationManager service = locationService(context);
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location location = service.getLastKnownLocation(provider);
                // Keeps the fix with the larger timestamp, e.g. a network fix newer than the GPS
                // one wins.
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for, or no such, provider
            }
        }
        return best == null ? null : new LatLng(best.getLatitude(), best.getLongitude());
    }

    public void addLocationListener(@NonNull Context context, @NonNull OnLocationUpdateListener listener) {
        if (locationListeners.contains(listener)) return;
        locationListeners.add(listener);
        // Only the first listener subscribes; later ones share the running updates.
        if (locationListeners.size() > 1) return;
        android.location.LocationManager service = locationService(context);
        for (String provider : PROVIDERS) {
            try {
                // Asks for updates no more often than every 1000 ms and only after 10 m of
                // movement, delivered on the main looper.
                service.requestLocationUpdates(provider, 1000L, 10f, locationListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for, or no such, provider
            }
        }
    }

    public void removeLocationListener(@NonNull Context context, @NonNull OnLocationUpdateListener listener) {
        // remove returns false for a listener that was never added, so an extra remove cannot stop
        // the updates other listeners still use.
        if (locationListeners.remove(listener) && locationListeners.isEmpty()) {
            locationService(context).removeUpdates(locationListener);
        }
    }

    public void addHeadingListener(@NonNull Context context, @NonNull OnHeadingUpdateListener listener) {
        if (headingListeners.contains(listener)) return;
        headingListeners.add(listener);
        if (headingListeners.size() > 1) return;
        SensorManager sensors = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // A device without a rotation vector sensor gets no headings, yet the listener still
        // counts as registered here.
        if (sensor != null) sensors.registerListener(headingListener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void removeHeadingListener(@NonNull Context context, @NonNull OnHeadingUpdateListener listener) {
        if (headingListeners.remove(listener) && headingListeners.isEmpty()) {
            SensorManager sensors = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            sensors.unregisterListener(headingListener);
        }
    }

    private static android.location.LocationManager locationService(Context context) {
        return (android.location.LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
