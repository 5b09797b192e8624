/*
 * Groups one aircraft's reconnaissance observations and, once at construction, derives the
 * airplane's heading from its last two observations. Later changes to the points list do not
 * update the stored angle.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.APIModel;

import java.util.List;

/**
 * A reconnaissance flight: its observations in time order, the last one being the airplane.
 */
public final class HurricaneHunter extends APIModel {

    @NonNull
    public final String aircraftId;

    @NonNull
    public final List<HurricaneHunterPoint> points;

    /**
     * Bearing in degrees from the previous observation to the airplane; 0 with one observation.
     */
    public final double airplaneRotationAngle;

    public HurricaneHunter(@NonNull String aircraftId, @NonNull List<HurricaneHunterPoint> points) {
        this.aircraftId = aircraftId;
        this.points = points;
        double angle = 0;
        // With fewer than two observations there is no segment to measure, so the angle stays 0;
        // an empty list ends up here too.
        if (points.size() > 1) {
            HurricaneHunterPoint from = points.get(points.size() - 2);
            HurricaneHunterPoint to = points.get(points.size() - 1);
            // Initial great-circle bearing from the second-to-last point to the last one, as atan2
            // of the east and north components. For example, (0,0) to (0,1) gives y>0 and x=0,
            // which is 90, due east.
            double lat1 = Math.toRadians(from.coordinate.latitude);
            double lat2 = Math.toRadians(to.coordinate.latitude);
            double dLon = Math.toRadians(to.coordinate.longitude - from.coordinate.longitude);
            double y = Math.sin(dLon) * Math.cos(lat2);
            double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
            // atan2 yields -180..180; adding 360 and then taking % 360 maps the result into
            // 0..360, so due west (-90) becomes 270.
            angle = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        }
        this.airplaneRotationAngle = angle;
    }

    public boolean containsPoint(HurricaneHunterPoint point) {
        // Uses List.contains, so the match depends on the points' equals.
        return points.contains(point);
    }

    @Override
    public String toString() {
        return aircraftId;
    }
}
