/*
 * An immutable record of one product-table row: its names and tile configuration, its
 * transparency, frame timing and counts, an optional map centre and zoom, its flags, and
 * per-offset variants. MapProductController uses type to tell primary overlays from severe layers.
 * It also uses transparency for opacity, animate and interval for the tile options, and pastFrames
 * as the layer's instance limit.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.util.SparseArray;

/** One map product of the product table: a primary overlay or a severe (secondary) layer. */
public class MapProductEntry {
    public enum ProductType {OVERLAY, SEVERE}

    public final int id;
    public final String displayName;
    public final String code;
    public final String config;
    public final String legendName;
    /**
     * A percentage from 0 to 100; the base opacity is (100 - transparency) / 100, so 30 gives 0.7
     * before the bias is applied.
     */
    public final int transparency;
    /**
     * Used only for animated products; a value below 1 is raised to 1 when the layer is built.
     */
    public final int interval;
    public final int pastFrames;
    public final int futureFrames;
    /**
     * SimpleMapFragment treats a value of -1000 or less in either field as no centre.
     */
    public final double lat, lng;
    public final int zoomLevel;
    public final boolean defaultProduct;
    public final ProductType type;
    public final boolean animate;
    public final boolean isAlert;
    public final SparseArray<MapOverlayVariant> variants;

    /** frameCount past frames; timeAnnotation, the second number of "frames", the future ones. */
    public MapProductEntry(int id, String displayName, String code, String config, String legendName, int transparency,
                           int interval, int frameCount, int timeAnnotation, double lat, double lng, int zoomLevel,
                           boolean isDefault, ProductType type, boolean animate, boolean isAlert,
                           SparseArray<MapOverlayVariant> variants) {
        this.id = id;
        this.displayName = displayName;
        this.code = code;
        this.config = config;
        this.legendName = legendName;
        this.transparency = transparency;
        this.interval = interval;
        this.pastFrames = frameCount;
        this.futureFrames = timeAnnotation;
        this.lat = lat;
        this.lng = lng;
        this.zoomLevel = zoomLevel;
        this.defaultProduct = isDefault;
        this.type = type;
        this.animate = animate;
        this.isAlert = isAlert;
        this.variants = variants;
    }
}
