package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

class GlobalMercator {

    /**
     * x/y position, in meters or in tile units
     */
    public static class Point
    {
        /**
         * Standard constructor
         */
        public Point(double x, double y)
        {
            this.x = x;
            this.y = y;
        }

        public final double x;
        public final double y;

        @Override
        public String toString()
        {
            return String.format("( %1$.6f, %2$.6f )", x, y);
        }
    }

    public static class LatLon
    {
        /**
         * Standard constructor
         */
        public LatLon(double lat, double lon)
        {
            this.lat = lat;
            this.lon = lon;
        }

        public final double lat;
        public final double lon;

        @Override
        public String toString()
        {
            return String.format("( %1$.6f, %2$.6f )", lat, lon);
        }
    }

    /** The maximum zoom level for tiling*/
    private static final int MaxZoom = 21;

    /** resolution at zoom level 0: the earth's circumference in meters per tile */
    private static final double Initial_Resolution = 4.007501668557849E07;

    /** half the earth's circumference in meters */
    private static final double Origin_Shift = 2.0037508342789244E07;

    // arrays of resolution values based on zoom levels
    private static final double[] RESOLUTIONS = new double[MaxZoom + 1];

    // fill out the array
    static {
        // Each zoom level halves the meters per tile: level 1 is about 2.0e7, level 21 about 19.1.
        for (int i = 0; i <= MaxZoom; i++)
        {
            RESOLUTIONS[i] = Initial_Resolution / Math.pow(2, i);
        }
    }

    /**
     * returns coordinates of the tiles pixel in spheriacl meters
     */
    private static Point pixelToMeters(double px, double py, int zoom)
    {
        final double resolution = RESOLUTIONS[zoom];
        // Tile units run from 0 at the western/southern edge, so subtracting half the
        // circumference centres the origin.
        final double mx = px * resolution - Origin_Shift;
        final double my = py * resolution - Origin_Shift;

        return new Point(mx, my);
    }

    /**
     * inverse of PixelsToMeters above
     */
    private static Point metersToPixel(double mx, double my, int zoom)
    {
        final double resolution = RESOLUTIONS[zoom];
        final double px = (mx + Origin_Shift) / resolution;
        final double py = (my + Origin_Shift) / resolution;

        return new Point(px, py);
    }

    /**
     * (Converts given coordinate in spherical meters to lat/lon in WGS84 Datum|
     */
    private static LatLon metersToLatLon(double mx, double my)
    {
        final double lon = (mx / Origin_Shift) * 180.0;
        double lat = (my / Origin_Shift) * 180.0;

        // Inverse spherical Mercator: y in degrees maps back to latitude through 2*atan(exp(y)) -
        // pi/2.
        lat = 180 / Math.PI * (2 * Math.atan( Math.exp( lat * Math.PI / 180.0)) - Math.PI / 2.0);

        return new LatLon(lat, lon);
    }

    /**
     * (Converts given lat/lon in WGS84 Datum to spherical meters in the global tile scheme
     */
    private static Point latLonToMeters(double lat, double lon)
    {
        // Spherical Mercator y = ln(tan(45 + lat/2)), in degrees; it grows without bound near the
        // poles.
        final double my = Math.log( Math.tan((90 + lat) * Math.PI / 360.0 )) / (Math.PI / 180.0);
        final double mx = lon * Origin_Shift / 180.0;

        return new Point(mx, my * Origin_Shift / 180.0);
    }

    /**
     * Returns the lat/lon position for the pixel position
     *
     * @param px the x position in tile units at the given zoom level
     * @param py the y position in tile units at the given zoom level
     * @param zoom the zoom level of the map
     * @return lat/lon of the position
     */
    public static LatLon pixelToLatLon(double px, double py, int zoom)
    {
        // Zoom is clamped to 0..21 so the RESOLUTIONS lookup stays in bounds.
        if (zoom < 0) {
            zoom = 0;
        }
        else if (zoom > MaxZoom) {
            zoom = MaxZoom;
        }

        Point meters = pixelToMeters(px, py, zoom);
        return metersToLatLon(meters.x, meters.y);
    }

    /**
     * returns the pixel position for the given lat/lon
     *
     * @param lat latitude for pixel
     * @param lon longitude for pixel
     * @param zoom zoom level of the map
     * @return position in tile units at the given zoom level
     */
    public static Point latLonToPixel(double lat, double lon, int zoom)
    {
        if (zoom < 0) {
            zoom = 0;
        }
        else if (zoom > MaxZoom) {
            zoom = MaxZoom;
        }

        Point meters = latLonToMeters(lat, lon);
        Point pixel = metersToPixel(meters.x, meters.y, zoom);

        // In tile units at this zoom, x runs 0..2^zoom, e.g. 0..8 at zoom 3.
        return new Point(pixel.x, pixel.y);
    }
}
