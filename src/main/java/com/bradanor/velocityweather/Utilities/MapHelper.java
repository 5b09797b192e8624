package com.bradanor.velocityweather.Utilities;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Geometry helpers for the map layers.
 */
public final class MapHelper {

    private MapHelper() { }

    /**
     * A geographic area and the image frame it is drawn into, for WMS-style frame requests.
     */
    public static final class WMSMapRect {

        @NonNull
        public final LatLng sw;

        @NonNull
        public final LatLng ne;

        /** The area's place on the screen, in pixels. */
        @NonNull
        public final Rect frame;

        public final int imageWidth;

        public final int imageHeight;

        public WMSMapRect(@NonNull LatLng sw, @NonNull LatLng ne, @NonNull Rect frame, int imageWidth, int imageHeight) {
            this.sw = sw;
            this.ne = ne;
            this.frame = frame;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }
    }

    /**
     * Whether the two boxes share any point; a box whose west edge lies east of its east edge
     * crosses the date line.
     */
    public static boolean intersects(@NonNull LatLngBounds a, @NonNull LatLngBounds b) {
        if (a.northeast.latitude < b.southwest.latitude || b.northeast.latitude < a.southwest.latitude) {
            return false;
        }
        for (double[] x : spans(a)) {
            for (double[] y : spans(b)) {
                if (x[0] <= y[1] && y[0] <= x[1]) return true;
            }
        }
        return false;
    }

    private static double[][] spans(LatLngBounds bounds) {
        double west = bounds.southwest.longitude, east = bounds.northeast.longitude;
        return west <= east ? new double[][]{{west, east}} : new double[][]{{west, 180}, {-180, east}};
    }

    /**
     * The great-circle distance in metres.
     */
    public static double distanceBetween(@NonNull LatLng a, @NonNull LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000.0 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
