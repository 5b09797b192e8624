package com.bradanor.velocityweather.Utilities.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * SphericalMercatorProjection converts between LatLng and Point coordinates.
 */
public class SphericalMercatorProjection
{
    final double worldWidth;

    /**
     * Creates a new converter that converts between LatLng and world coordinates that range
     * from 0 to {@code worldWidth}.
     *
     * @param worldWidth width of the world (used for x and y values) - world longitude is bounded
     *                   from 0 to {@code worldWidth} and world latitude is bounded in a
     *                   corresponding way.
     */
    public SphericalMercatorProjection(final double worldWidth)
    {
        this.worldWidth = worldWidth;
    }

    /**
     * Returns the cartesian mercator projection coordinates (ranging from 0 to {@code worldWidth})
     */
    public Point toPoint(LatLng latLng)
    {
        // Longitude -180..180 maps to x 0..1, e.g. 0 degrees gives 0.5 before scaling.
        final double x = latLng.longitude / 360 + .5;
        final double siny = Math.sin(Math.toRadians(latLng.latitude));
        // Mercator y, negated so north is smaller; equator gives 0.5. At ±90 degrees the ratio
        // divides by zero and y becomes infinite.
        final double y = 0.5 * Math.log((1 + siny) / (1 - siny)) / -(2 * Math.PI) + .5;

        return new Point(x * worldWidth, y * worldWidth);
    }

    /**
     * Returns a LatLng from the cartesian mercator projection coordinates (ranging from 0 to {@code
     * worldWidth})
     */
    public LatLng toLatLng(Point point)
    {
        // Inverse of toPoint: x of worldWidth/2 gives longitude 0; no wrapping, so points outside
        // 0..worldWidth give longitudes beyond ±180.
        double x = point.x / worldWidth - 0.5;
        double lng = x * 360;

        double y = .5 - (point.y / worldWidth);
        // Gudermannian inverse of the y above; y of worldWidth/2 gives latitude 0.
        double lat = 90 - Math.toDegrees(Math.atan(Math.exp(-y * 2 * Math.PI)) * 2);

        return new LatLng(lat, lng);
    }

}
