/*
 * Loads the product table from MapProductParser and remembers the chosen primary product, severe
 * products and transparency bias. It rebuilds the map's tile layers from these. selectProduct
 * stores the choice and reports the shown primary id to the controller. Only when asked to update
 * a live map does it remove the layers it added before, then add the primary at z-index 1 and each
 * valid severe product at z-index 2. updateSelectedProduct replays the stored choice, and
 * buildBundleForMapLayersActivity packs the table's options and the current selection for the
 * picker.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Context;
import android.os.Bundle;

import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayer;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLayerOptions;
import com.bradanor.velocityweather.Map.WeatherMap;

import java.util.ArrayList;
import java.util.List;

/** Keeps the product table and puts the chosen primary and severe products on the weather map as tile layers. */
class MapProductController {
    private final Context context;
    private ProductEntryTable table;
    /**
     * Only the layers this class added; removing through this list leaves every other layer on the
     * map in place.
     */
    private final List<TileProductLayer> layers = new ArrayList<>();
    /**
     * -1 means no choice, so getDisplayedProduct falls back to the table's default.
     */
    private int primary = -1;
    private int[] secondary = new int[0];
    /**
     * 50 is the middle bias, which keeps each product's own opacity.
     */
    private int transparency = 50;

    MapProductController(Context context) {
        this.context = context;
        updateProductConfig();
    }

    void updateProductConfig() {
        // Replaces the table only; layers already on the map stay until the next selectProduct
        // call that updates the map.
        table = new MapProductParser().getProductConfig(context);
    }

    /** The primary product shown: the chosen one, else the table's default. */
    MapProductEntry getDisplayedProduct() {
        // SparseArray.get returns null for an id it does not hold, for example -1.
        MapProductEntry entry = table.products.get(primary);
        // A severe product's id chosen as primary also falls back to the default.
        if (entry == null || entry.type != MapProductEntry.ProductType.OVERLAY) {
            // This can still be null if defaultId is -1 or is not in the table.
            entry = table.products.get(table.defaultId);
        }
        return entry;
    }

    Bundle buildBundleForMapLayersActivity() {
        Bundle b = new Bundle();
        b.putParcelableArray("overlays", table.regular);
        b.putParcelableArray("severe", table.severe);
        MapProductEntry shown = getDisplayedProduct();
        b.putInt("selectedOverlay", shown != null ? shown.id : -1);
        // Only the first severe id is passed to the picker as selected.
        b.putInt("selectedSevere", secondary.length > 0 ? secondary[0] : -1);
        return b;
    }

    void selectProduct(MapController controller, int primaryProduct, int[] secondaryProducts, int transparencyBias,
                       int resolutionBias, boolean showLegendActivity, boolean updateMap) {
        primary = primaryProduct;
        secondary = secondaryProducts != null ? secondaryProducts : new int[0];
        transparency = transparencyBias;
        MapProductEntry shown = getDisplayedProduct();
        // Reported even when the map is not updated, so the controller's id follows the stored
        // choice.
        controller.primaryMapProduct = shown != null ? shown.id : -1;
        // The choice is kept, but the map is left alone when no update is wanted or no map exists
        // yet.
        if (!updateMap || controller.getMap() == null) {
            return;
        }
        WeatherMap map = controller.getMap();
        // The old layers are removed before the new ones are added, so each call leaves exactly
        // the current selection on the map.
        for (TileProductLayer layer : layers) {
            map.removeLayer(layer);
        }
        layers.clear();
        addLayer(map, shown, 1);
        for (int id : secondary) {
            MapProductEntry severe = table.products.get(id);
            // Ids missing from the table, or ids of non-severe products, are skipped.
            if (severe != null && severe.type == MapProductEntry.ProductType.SEVERE) {
                addLayer(map, severe, 2);
            }
        }
    }

    void updateSelectedProduct(MapController controller, boolean showLegendActivity) {
        // Reuses the stored primary, severe ids and transparency, and always updates the map.
        selectProduct(controller, primary, secondary, transparency, -1, showLegendActivity, true);
    }

    /** The product's own opacity at the middle bias (50), none at 0, twice it (at most full) at 100. */
    static float opacity(MapProductEntry entry, int transparencyBias) {
        // For example, transparency 20 gives own 0.8; bias 50 gives 0.8, bias 25 gives 0.4, and
        // bias 100 gives 1.6, which is clamped to 1.
        float own = (100 - entry.transparency) / 100f;
        return Math.max(0f, Math.min(1f, own * transparencyBias / 50f));
    }

    private void addLayer(WeatherMap map, MapProductEntry entry, float zIndex) {
        if (entry == null) return;
        // Animated products get their interval, raised to at least 1 when it is 0 or negative;
        // other products get no interval.
        TileProductLayerOptions options = entry.animate
                ? new TileProductLayerOptions(entry.displayName, entry.code, entry.config, Math.max(1, entry.interval))
                : new TileProductLayerOptions(entry.displayName, entry.code, entry.config);
        // The layer keeps as many instances as the product has past frames.
        options.instancesLimit(entry.pastFrames).zIndex(zIndex).opacity(opacity(entry, transparency));
        layers.add(map.addLayer(TileProductLayer.class, options));
    }

    String getProductNameForID(int id) {
        MapProductEntry entry = table.products.get(id);
        // Unknown ids give an empty string rather than null.
        return entry != null ? entry.code : "";
    }

    int getPrimaryProductIDForName(String name) {
        return idForName(name, MapProductEntry.ProductType.OVERLAY);
    }

    int getSecondaryProductIDForName(String name) {
        return idForName(name, MapProductEntry.ProductType.SEVERE);
    }

    private int idForName(String name, MapProductEntry.ProductType type) {
        // Scans in the SparseArray's key order; the first product with the given type and code
        // wins, and -1 means no match.
        for (int i = 0; i < table.products.size(); i++) {
            MapProductEntry entry = table.products.valueAt(i);
            if (entry.type == type && entry.code.equals(name)) return entry.id;
        }
        return -1;
    }
}
