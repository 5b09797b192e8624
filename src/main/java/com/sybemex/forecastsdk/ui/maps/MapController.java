/*
 * Connects a WeatherMap to a set of map settings that are stored in the "MapsConfiguration" shared
 * preferences. The settings are loaded once at construction and rewritten whenever the camera is
 * panned with saving on, or a legend flag or a dialog result changes them. initMap takes the map,
 * applies the stored map type and camera, and replays every stored setting through updateMap into
 * MapProductController. From then on, onResume repeats that replay. Animation events from the map
 * are forwarded to the optional delegate as animation-bar state and progress. lapseActive records
 * whether a time-lapse was started through toggleLapse; onPause and updateMap reset it.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.bradanor.velocityweather.UI.Animation.AnimationBar;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Controls a weather map and keeps its settings in the shared preferences.
 */
public class MapController implements WeatherMap.AnimationListener {
    public boolean centeredMapOnAlertLocations = false;
    /**
     * Optional receiver of map events; every call site checks it for null first.
     */
    public MapControllerDelegate delegate;
    /**
     * Copied from settings.primaryProduct only in the constructor, so later changes to the
     * settings do not reach it.
     */
    public int primaryMapProduct;
    protected WeatherMap map;
    /**
     * Set to true at the end of initMap and to false by destroy; together with a non-null map it
     * decides isMapAvailable.
     */
    protected boolean weatherMapLoaded;
    /**
     * True only between a toggleLapse that started the animation and the next toggleLapse, onPause
     * or updateMap.
     */
    protected boolean lapseActive = false;
    private Context context;
    private MapSettings settings = new MapSettings();
    private MapProductController productController;

    /**
     * configInitialization is unboxed, so it must not be null. When it is true, nothing is loaded
     * and the MapSettings field defaults stay in place, which makes primaryMapProduct -1.
     */
    MapController(Context context, Boolean configInitialization) {
        this.context = context;
        productController = new MapProductController(context);
        if (!configInitialization) {
            loadSettings();
        }
        primaryMapProduct = settings.primaryProduct;
    }

    /**
     * Stops only a lapse started through toggleLapse. Before initMap or after destroy there is
     * nothing to stop.
     */
    public void onPause() {
        if (map == null) {
            return;
        }

        if (lapseActive) {
            map.stopAnimation();
            lapseActive = false;
        }
    }

    /**
     * Returns false when no map is attached. Otherwise it refreshes the product configuration
     * first, so the stored products are resolved against the new configuration, and then reapplies
     * every stored setting.
     */
    public boolean onResume() {
        if (map == null) {
            return false;
        }
        productController.updateProductConfig();
        updateMapForSettings(false);
        return true;
    }

    /**
     * Clearing the map reference and the loaded flag makes isMapAvailable false, so the guarded
     * methods become no-ops until initMap is called again.
     */
    public void destroy() {
        if (map == null) {
            return;
        }

        map.stopAnimation();
        map.invalidate();
        map = null;

        weatherMapLoaded = false;
    }

    public WeatherMap getMap() {
        return map;
    }

    /**
     * Map types (if the map is available):
     * {@link com.google.android.gms.maps.GoogleMap#MAP_TYPE_NORMAL}, {@link com.google.android.gms.maps.GoogleMap#MAP_TYPE_SATELLITE}
     * or {@link com.google.android.gms.maps.GoogleMap#MAP_TYPE_HYBRID},
     * -1 otherwise
     */
    public int getMapType() {
        if (map == null) {
            return -1;
        } else {
            return map.getMapType();
        }
    }

    public int getTransparencyBias() {
        return settings.transparencyBias;
    }

    public boolean shouldShowLegend() {
        return settings.showLegend;
    }

    public boolean shouldUseLongPressQuery() {
        return settings.useLongPressQuery;
    }

    public boolean shouldUseViewCentering() {
        return settings.useViewCentering;
    }

    public boolean isMapAvailable() {
        return map != null && weatherMapLoaded;
    }

    /**
     * Get all the map layers of a given type
     *
     * @return A List of the map layers of that type if the map is available, an empty list otherwise
     */
    public <T extends Layer> List<T> getMapLayersByType(Class<T> type) {
        // Returns an empty mutable list rather than null when the map is not ready, so callers can
        // iterate without a check.
        if (!isMapAvailable()) {
            return new ArrayList<T>();
        }
        return map.getLayersByType(type);
    }

    MapProductEntry getDisplayedProduct() {
        return productController.getDisplayedProduct();
    }

    /**
     * Adds the display settings to the product bundle under the same keys that
     * MapLayerSelectionDialog.onCreateView reads. With no map, mapType is -1, and the dialog's
     * switch then falls to the normal-map button.
     */
    Bundle buildBundleForMapLayersActivity() {
        Bundle b = productController.buildBundleForMapLayersActivity();
        b.putInt("mapType", getMapType());
        b.putInt("transparencyBias", settings.transparencyBias);
        b.putBoolean("showLegend", settings.showLegend);
        b.putBoolean("viewCentering", settings.useViewCentering);
        b.putBoolean("longPressQuery", settings.useLongPressQuery);
        return b;
    }

    /**
     * Initialize the map. This must be done before doing anything else with the map.
     *
     * @param map weather map
     */
    public void initMap(WeatherMap map) {
        // Must run before panToLocation(lat, lon), startMapAnimation and the other methods that
        // dereference map without a null check.
        this.map = map;

        // 1 = normal, 4 = hybrid
        int defMapType;
        String dmt = BaronForecast.getInstance().getDefaultMapType();
        // Any other value falls back to normal. For example, "satellite" gives 1.
        if (dmt.equalsIgnoreCase("normal")) {
            defMapType = 1;
        } else if (dmt.equalsIgnoreCase("hybrid")) {
            defMapType = 4;
        } else {
            defMapType = 1;
        }
        SharedPreferences preferences = context.getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE);
        // A stored map type always wins; the configured default applies only when no "mapType" key
        // exists yet.
        int mapType = preferences.getInt("mapType", defMapType);

        this.map.setMapType(mapType);
        settings.mapType = mapType;

        // This first centering runs while weatherMapLoaded is still false, so any panToLocation
        // call made during it returns early at the availability check.
        centerMapOnSettings();

        this.map.setAnimationListener(this);
        this.map.setAnimationStep(100);
        // Must be set before updateMapForSettings and before the second centering, so that
        // availability-guarded calls made from them take effect.
        weatherMapLoaded = true;

        this.map.setMapType(settings.mapType);
        centerMapOnSettings();
        updateMapForSettings(false);
        // Signalled only after the map type, the camera and the products have all been applied.
        if (delegate != null) {
            delegate.mapLoaded();
        }
    }

    /**
     * The delegate is asked to center on the current location only when the stored coordinates
     * fail hasValidCoordinates. The camera is then moved to the stored position in either case,
     * after the delegate call.
     */
    void centerMapOnSettings() {
        if (!settings.hasValidCoordinates() && delegate != null) {
            delegate.centerMapOnCurrentLocation();
        }
        map.moveCamera(new LatLng(settings.latitude, settings.longitude), settings.zoom);
    }

    void panToLocation(double latitude, double longitude) {
        // Keeps the current zoom and both defaults: saving on, animation on.
        panToLocation(latitude, longitude, map.getCameraPosition().zoom);
    }

    void panToLocation(double latitude, double longitude, float zoom) {
        panToLocation(latitude, longitude, zoom, true, true);
    }

    void panToLocation(double latitude, double longitude, float zoom, boolean shouldSaveLoc) {
        panToLocation(latitude, longitude, zoom, shouldSaveLoc, true);
    }

    /**
     * A coordinate out of range is ignored silently, with nothing saved. For example, latitude 91
     * returns at once. A zoom of -1 means "keep the current camera zoom".
     */
    void panToLocation(double latitude, double longitude, float zoom, boolean shouldSaveLoc, boolean shouldAnimate) {
        // Check valid lat and lon
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            return;
        }

        if (!isMapAvailable()) {
            return;
        }

        if (zoom == -1) {
            zoom = map.getCameraPosition().zoom;
        }

        // Saving writes the target, as the camera has not moved yet.
        if (shouldSaveLoc) {
            settings.latitude = latitude;
            settings.longitude = longitude;
            settings.zoom = zoom;
            settings.save();
        }

        if (shouldAnimate) {
            map.animateCamera(new LatLng(latitude, longitude), zoom);
        } else {
            map.moveCamera(new LatLng(latitude, longitude), zoom);
        }
    }

    /**
     * Clears lapseActive without calling stopAnimation, so the next toggleLapse starts the
     * animation again.
     */
    void updateMap(int primaryProduct, int[] secondaryProduct, int mapType, int transparency, boolean shouldShowLegend, boolean useViewCentering, boolean useLongPressQuery, boolean shouldShowLegendActivity, boolean shouldUpdateMap) {
        lapseActive = false;

        // resolutionBias2 overrides resolutionBias unless it is -1, and a bias of 50 is sent as
        // 100. For example, -1 and 50 give 100, while 70 and 50 give 70.
        int resolutionBias = settings.resolutionBias2 != -1 ? settings.resolutionBias2 : settings.resolutionBias;
        if (resolutionBias == 50) {
            resolutionBias = 100;
        }

        productController.selectProduct(this, primaryProduct, secondaryProduct, transparency, resolutionBias, shouldShowLegendActivity, shouldUpdateMap);
        if (delegate != null) {
            delegate.updateProductIndicators();
        }

        // The map type is changed only when it differs, which avoids resetting the same type.
        if (mapType != map.getMapType()) {
            map.setMapType(mapType);
        }

        // Updates the settings in memory only (shouldSave false). They reach the preferences on
        // the next save, for example through a pan with saving or a legend change.
        settings.update(primaryProduct, secondaryProduct, mapType, transparency, shouldShowLegend, useViewCentering, useLongPressQuery, false);

        if (delegate != null) {
            delegate.mapUpdated();
        }
    }

    void updateMap(boolean shouldShowLegendActivity) {
        // Leaves the choice of product to MapProductController, which calls back into this
        // controller.
        productController.updateSelectedProduct(this, shouldShowLegendActivity);
    }

    void updateMapForSettings(boolean shouldShowLegendActivity) {
        int resolutionBias = settings.resolutionBias2 != -1 ? settings.resolutionBias2 : settings.resolutionBias;
        // Replays every stored setting through updateMap. It always passes false for the legend
        // activity, whatever argument it receives, and true for shouldUpdateMap.
        updateMap(settings.primaryProduct, settings.secondaryProducts, settings.mapType, settings.transparencyBias, settings.showLegend,
                settings.useViewCentering, settings.useLongPressQuery, false, true);
    }

    // Show the legend

    public void showLegend() {
        // Changes and persists only the flag returned by shouldShowLegend; the map itself is not
        // touched here.
        settings.showLegend = true;
        settings.save();
    }

    // Hide the legend

    public void hideLegend() {
        settings.showLegend = false;
        settings.save();
    }

    // Show/hide the legend

    public void setShowLegend(boolean showLegend) {
        settings.showLegend = showLegend;
        settings.save();
    }

    /**
     * Changes the padding of the map.
     * Setting a padding moves the logical center of the map by (left-right)/2 pixels horizontally, and (top-bottom)/2 pixels vertically.
     * The map will still be centered on the same location, and the UI controls will move according to the padding.
     * Gestures and animation will also be based on the new logical center.
     */
    public void setMapPadding(int left, int top, int right, int bottom) {
        // A no-op until the map is available, so the padding is not remembered for later.
        if (isMapAvailable()) {
            map.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Enables or disables the scroll gestures on the map.
     */
    public void setScrollGestureControlsEnabled(boolean enabled) {
        if (isMapAvailable()) {
            map.setScrollGesturesEnabled(enabled);
        }
    }

    public void updateSettingsWithIntent(Intent data) {
        // Persists the result extras from the layer dialog but does not apply them to the map;
        // that happens on the next updateMapForSettings, for example from onResume.
        settings.update(data, true);
    }

    void startMapAnimation() {
        // Like the three methods below, this needs an initialized map and leaves lapseActive
        // unchanged, so toggleLapse and onPause do not track animations started here.
        map.startAnimation();
    }

    void stopMapAnimation() {
        map.stopAnimation();
    }

    void pauseMapAnimation() {
        map.pauseAnimation();
    }

    void setMapAnimationProgress(int progress) {
        map.setAnimationProgress(progress);
    }

    /**
     * Start or stop playing the lapse for the active map layers (if possible)
     *
     * @return true if a lapse is currently playing, false otherwise
     */
    boolean toggleLapse() {
        if (map == null) {
            return false;
        }

        // A second call stops the lapse the first one started, returning false.
        if (lapseActive) {
            map.stopAnimation();
            lapseActive = false;
            return false;
        }

        map.startAnimation();
        lapseActive = true;
        return true;
    }

    /**
     * Stores settings.latitude, longitude and zoom with the rest; onPause stores the camera over them.
     */
    private void saveSettings() {
        settings.save();
    }

    private void loadSettings() {
        settings.load();
    }

    @Override
    public void onAnimationStop(WeatherMap weatherMap) {
        if (delegate != null) {
            delegate.setAnimationBarState(AnimationBar.AnimationBarState.STOPPED);
            Log.e("weatherMapExt Animation", "Animation STOPPED");
        }
    }

    @Override
    public void onAnimationStart(WeatherMap weatherMap) {
        if (delegate != null) {
            delegate.setAnimationBarState(AnimationBar.AnimationBarState.PLAYING);
            Log.e("weatherMapExt Animation", "Animation STARTED");
        }
    }

    /**
     * The loading events for animation frames are ignored; only start, stop and frame progress
     * reach the delegate.
     */
    @Override
    public void onAnimationLoadingStart(WeatherMap weatherMap) {

    }

    @Override
    public void onAnimationLoadingProgressChanged(WeatherMap weatherMap, int numberLoaded, int totalFrames) {

    }

    @Override
    public void onAnimationLoadingFinish(WeatherMap weatherMap) {

    }

    @Override
    public void onAnimationProgressChanged(WeatherMap weatherMap, Date frameDate, int frameIndex) {
        if (delegate != null) {
            // Passes the frame time and index straight to the delegate's animation bar.
            delegate.setAnimationBarProgress(frameDate, frameIndex);
            Log.e("weatherMapExt Animation", "Animation progress = " + frameIndex);
        }
    }

    /**
     * The field defaults are used only when load is skipped; load has its own defaults. For
     * example, it gives latitude of about 40 instead of 39.8283, and viewCentering true instead of
     * false.
     */
    private class MapSettings {
        public double latitude = 39.8283;
        public double longitude = -98.5795;
        public float zoom = 3;
        public int mapType = 1;
        public int transparencyBias = 50;
        public int resolutionBias2 = -1;
        public int resolutionBias = 50;
        public int primaryProduct = -1;
        public int[] secondaryProducts = new int[0];
        public boolean useLongPressQuery = false;
        public boolean useViewCentering = false;
        public boolean showLegend = true;

        public void save() {
            // This is the same preferences file that initMap reads "mapType" from.
            SharedPreferences prefs = context.getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // Save map zoom and lat/lon: the camera's last stored or panned-to position.
            // The cast truncates toward zero; ±180 × 1000000 fits easily in an int.
            editor.putInt("latitude", (int) (latitude * 1000000));
            editor.putInt("longitude", (int) (longitude * 1000000));
            editor.putFloat("zoom", zoom);
            // Save various settings
            editor.putInt("mapType", mapType);
            editor.putBoolean("showLegend", showLegend);
            editor.putBoolean("viewCentering", useViewCentering);
            editor.putBoolean("longPressQuery", useLongPressQuery);
            editor.putInt("transparencyBias", transparencyBias);
            editor.putInt("resolutionBias2", resolutionBias2);
            editor.putInt("resolutionBias", resolutionBias);
            // A negative ID removes the key, so the next load looks up the empty-string name
            // instead.
            if (primaryProduct < 0) {
                editor.remove("primaryProduct");
            } else {
                // Products are stored by name, and load maps each name back to an ID through
                // productController.
                editor.putString("primaryProduct", productController.getProductNameForID(primaryProduct));
            }

            if (secondaryProducts == null || secondaryProducts.length == 0) {
                editor.remove("secondaryProducts");
            } else {
                // Names collect in a HashSet, so IDs that map to the same name are stored once.
                HashSet<String> set = new HashSet<>();
                for (int i = 0; i < secondaryProducts.length; i++) {
                    set.add(productController.getProductNameForID(secondaryProducts[i]));
                }
                editor.putStringSet("secondaryProducts", set);
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a load that follows right away already sees the new values.
            editor.apply();
        }

        public void load() {
            SharedPreferences prefs = context.getSharedPreferences("MapsConfiguration", Context.MODE_PRIVATE);

            showLegend = prefs.getBoolean("showLegend", true);
            mapType = prefs.getInt("mapType", 1);

            // Reverses the fixed-point encoding in save. For example, 39828300 becomes 39.8283.
            // When nothing is stored, the default is 40000000, about 40.
            latitude = 0.000001 * prefs.getInt("latitude", 40000000);
            longitude = 0.000001 * prefs.getInt("longitude", -95000000);
            zoom = prefs.getFloat("zoom", 3);

            transparencyBias = prefs.getInt("transparencyBias", 50);
            resolutionBias2 = prefs.getInt("resolutionBias2", -1);
            // This keeps -1 as "no override", matching how updateMap picks between the two biases.
            resolutionBias = prefs.getInt("resolutionBias", 50);

            this.useLongPressQuery = prefs.getBoolean("longPressQuery", false);
            this.useViewCentering = prefs.getBoolean("viewCentering", true);

            String defBaseName = "";
            String baseName = prefs.getString("primaryProduct", defBaseName);
            primaryProduct = productController.getPrimaryProductIDForName(baseName);

            // getStringSet returns null when the key is absent. The fallback branch then always
            // builds a one-element array from whatever ID the empty-or-stored name resolves to.
            Set<String> stringSet = prefs.getStringSet("secondaryProducts", null);
            if (stringSet == null) {
                String severeName = prefs.getString("secondaryProducts", "");
                int tmp = productController.getSecondaryProductIDForName(severeName);
                secondaryProducts = new int[]{tmp};
            } else {
                // The order of a preferences string set is not guaranteed, so the IDs may come
                // back in a different order from the one saved.
                secondaryProducts = new int[stringSet.size()];
                int i = 0;
                Iterator<String> itr = stringSet.iterator();
                while (itr.hasNext()) {
                    String setVal = itr.next();
                    secondaryProducts[i++] = productController.getSecondaryProductIDForName(setVal);
                }
            }
        }

        public void update(int primaryProduct, int[] secondaryProduct, int mapType, int transparencyBias, boolean shouldShowLegend, boolean useViewCentering, boolean useLongPressQuery, boolean shouldSave) {
            this.showLegend = shouldShowLegend;
            this.useViewCentering = useViewCentering;
            this.useLongPressQuery = useLongPressQuery;
            this.mapType = mapType;
            this.transparencyBias = transparencyBias;

            // A negative ID resets the stored primary product to -1; a non-negative ID is stored
            // as given.
            if (primaryProduct < 0) {
                this.primaryProduct = -1;
            } else {
                this.primaryProduct = primaryProduct;
            }

            // An empty array is stored as null, and save treats null and empty alike by removing
            // the key.
            if (secondaryProduct == null || secondaryProduct.length == 0) {
                secondaryProducts = null;
            } else {
                secondaryProducts = secondaryProduct;
            }

            if (shouldSave) {
                save();
            }
        }

        /**
         * Extras that are missing fall back to the defaults given here. selectedSevereArray
         * becomes null, and a mapType of -1 keeps the current type. Position, zoom and the
         * resolution biases are not touched.
         */
        public void update(Intent data, boolean shouldSave) {
            primaryProduct = data.getIntExtra("selectedOverlay", -1);
            secondaryProducts = data.getIntArrayExtra("selectedSevereArray");

            transparencyBias = data.getIntExtra("transparencyBias", 50);
            showLegend = data.getBooleanExtra("showLegend", true);
            useViewCentering = data.getBooleanExtra("viewCentering", true);
            useLongPressQuery = data.getBooleanExtra("longPressQuery", true);

            int mt = data.getIntExtra("mapType", -1);
            if (mt != -1) {
                mapType = mt;
            }

            if (shouldSave) {
                save();
            }
        }

        public boolean hasValidCoordinates() {
            // The load defaults 40/-95 mean no camera was stored yet.
            return latitude != 40 || longitude != -95;
        }
    }

    /**
     * Used to know when the Map has been loaded and it is safe to call methods on the Map
     */
    public interface MapLoadedCallback {
        void onMapLoaded();
    }

    public interface LegendLoadedCallback {
        void onLegendLoaded();
    }
}
