/*
 * An immutable holder of a parsed product table: products keyed by id, the regular and severe
 * options the layer picker lists, a version number and the default product's id. The no-argument
 * form is an empty table with a default id of -1, so every id lookup in it returns null.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.util.SparseArray;

/** The product table read from productConfig.json: products by id, the picker's options and the default product. */
public class ProductEntryTable {
    public final int version;
    public final SparseArray<MapProductEntry> products;
    public final MapLayerSelectionDialog.MapOverlayOption[] regular;
    public final MapLayerSelectionDialog.MapOverlayOption[] severe;
    /**
     * -1 means there is no default, and getDisplayedProduct can then return null.
     */
    public final int defaultId;

    public ProductEntryTable() {
        this(0, new SparseArray<>(), new MapLayerSelectionDialog.MapOverlayOption[0], new MapLayerSelectionDialog.MapOverlayOption[0], -1);
    }

    public ProductEntryTable(int version, SparseArray<MapProductEntry> products, MapLayerSelectionDialog.MapOverlayOption[] regular,
                             MapLayerSelectionDialog.MapOverlayOption[] severe, int defaultId) {
        this.version = version;
        this.products = products;
        this.regular = regular;
        this.severe = severe;
        this.defaultId = defaultId;
    }
}
