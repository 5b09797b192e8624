package com.sybemex.forecastsdk.ui.maps.mapboxpins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Mapbox.MapboxLayer;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.ui.maps.AdvancedMapboxFragment;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.style.layers.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws location pins as symbols through a SymbolManager and forwards taps on pins, the map and
 * info windows to a MetarPinsLayerListener.
 */
public class MetarPinsLayer extends MapboxLayer {

    /**
     * The id of the layer. This id must be unique among the layers of the map.
     */
    public static final String METAR_LOCATION_PINS_LAYER_ID = "METAR_LOCATION_PINS_LAYER_ID";
    public static final String METAR_LOCATION_PINS_BITMAP_ID_PREFIX = "METAR_LOCATION_PINS_BITMAP_";
    private static final String STANDARD_PIN_ICON_ID = "STANDARD_PIN_ICON_ID";
    private static final String DEVICE_LOC_PIN_ICON_ID = "DEVICE_LOC_PIN_ICON_ID";
    private static final String TEMPORARY_PIN_ICON_ID = "TEMPORARY_PIN_ICON_ID";

    /**
     * Size in pixels of the square tap area around the pin.
     * This increases the bounding box size around the pin to make sure a tap
     * hits a pin.
     */
    private static final float PIN_TAP_BOUND_SIZE = 50;
    /**
     * Must be set before getInfoWindow is called.
     */
    private AdvancedMapboxFragment mapFragment;

    /**
     * Must be set before markers are created or removed.
     */
    private SymbolManager symbolManager;

    /**
     * Needed to bind the symbol (from the symbol manager)
     * to the feature id (from the geo json feature).
     */
    private final Map<Symbol, Feature> markers = new HashMap<>();

    private MetarPinsLayerListener listener = null;

    public void setMapFragment(AdvancedMapboxFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    public void setSymbolManager(SymbolManager symbolManager) {
        this.symbolManager = symbolManager;
    }

    public MetarPinsLayerListener getListener() {
        return listener;
    }

    public void setListener(MetarPinsLayerListener listener) {
        this.listener = listener;
    }

    /**
     * The source is refreshed even when the symbol was not tracked by this layer.
     */
    public void removeMarker(Symbol marker) {
        // Remove symbol from the markers hashmap.
        if (markers.containsKey(marker)) {
            markers.remove(marker);
            symbolManager.delete(marker);
        }

        // Push the change to the layer's data source.
        symbolManager.updateSource();
    }

    public void hideInfoWindow(Feature marker) {
        weatherMap.hideInfoWindow(marker);
    }

    /**
     * Creates a marker for MetarPinsLayer
     *
     * @param context ex: MainActivity.this
     * @param metarPinsLayer
     * @param pin
     */
    public Symbol createMarker(Context context, MetarPinsLayer metarPinsLayer, PlacePin pin) {
        Symbol marker;
        // A bottom anchor puts the pin's tip on the coordinate.
        SymbolOptions defaultOptions = new SymbolOptions()
                .withLatLng(new LatLng(pin.loc.getLatitude(), pin.loc.getLongitude()))
                .withIconAnchor(Property.ICON_ANCHOR_BOTTOM); // Defines which point on the icon is anchored to the Symbol's geometry.

        SymbolOptions symbolOptions;
        // Every style is non-draggable; any style other than DEVICE_LOC or TEMPORARY uses the
        // standard icon.
        switch (pin.style) {
            case DEVICE_LOC:
                symbolOptions = defaultOptions
                        .withIconImage(DEVICE_LOC_PIN_ICON_ID)
                        .withDraggable(false);
                break;
            case TEMPORARY:
                symbolOptions = defaultOptions
                        .withIconImage(TEMPORARY_PIN_ICON_ID)
                        .withDraggable(false);
                break;
            default:
                symbolOptions = defaultOptions
                        .withIconImage(STANDARD_PIN_ICON_ID)
                        .withDraggable(false);
        }

        marker = symbolManager.create(symbolOptions);

        // Track the symbol; its feature is bound later through addSymbolFeature.
        markers.put(marker, null);

        return marker;
    }

    /**
     * Image ids registered here must match the ids used in createMarker.
     */
    @Override
    protected void onCreate(MapboxLayerOptions mapboxSceneOptions) {
        // Add custom images/pictures to the map style.
        getMapboxMap().getStyle(style -> {
            // create the bitmaps for the pins

            Context context = getContext();

            // Different pin colors for different states.
            // Default pin color
            int size = (int) (35 * context.getResources().getDisplayMetrics().density);
            // Size is 35 dp in pixels; e.g. density 2.0 gives 70 px.
            Bitmap pin_bitmap = MediaManager.getInstance().getBitmap(context, R.drawable.wxmap_pin_red, size);
            style.addImage(STANDARD_PIN_ICON_ID, pin_bitmap);
            // Pin color for device location
            pin_bitmap = MediaManager.getInstance().getBitmap(context, R.drawable.wxmap_pin_blue, size);
            style.addImage(DEVICE_LOC_PIN_ICON_ID, pin_bitmap);
            // Pin color for temporary pins
            pin_bitmap = MediaManager.getInstance().getBitmap(context, R.drawable.wxmap_pin_yellow, size);
            style.addImage(TEMPORARY_PIN_ICON_ID, pin_bitmap);
        });
    }

    @Override
    protected void onDestroy() {
        // Iterate over a copy, removeMarker modifies the map.
        for (Symbol marker : new ArrayList<>(markers.keySet())) {
            removeMarker(marker);
        }
    }

    @Override
    protected boolean onMapClick(LatLng point) {
        // With a listener, a tap inside a pin's box is a feature click, and any other tap is a map
        // click.
        if (listener != null) {
            Feature marker_feat = getMarkerFeature(point);
            if (marker_feat != null) {
                // A marker has been tapped
                listener.metarPinsLayerOnFeatureClick(marker_feat);
            } else {
                listener.metarPinsLayerOnMapClick(point);
            }
            // return false when the listener handled the click
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected boolean onMapLongClick(LatLng point) {
        if (listener != null) {
            listener.metarPinsLayerOnMapLongClick(point);
            return false;
        }
        return true;
    }

    @Override
    public String getLayerId() {
        return METAR_LOCATION_PINS_LAYER_ID;
    }

    /**
     * Always returns true, whether or not a listener is set or the symbol belongs to this layer.
     */
    @Override
    public boolean onSelectMarker(Symbol marker) {
        // A symbol has been selected/unselected.
        if (listener != null) {
            // Test if the selected symbol is from this layer
            if (markers.containsKey(marker)) {
                listener.metarPinsLayerOnMarkerClick(marker);
            }
            return true;
        }
        return true;
    }

    /**
     * Hides any info window that is shown.
     */
    public void hideAllInfoWindows() {
        for (Feature markerID : markers.values()) {
            if (markerID != null) {
                hideInfoWindow(markerID);
            }
        }
    }

    @Override
    public void onInfoWindowClick(Feature feature, PointF point, PointF mapPoint) {
        if (listener != null) {
            // Linear scan by feature id; only the first matching symbol is reported.
            for (Map.Entry<Symbol, Feature> entry : markers.entrySet()) {
                if (entry.getValue() != null) {
                    if (entry.getValue().id().equals(feature.id())) {
                        listener.metarPinsLayerOnInfoWindowClick(entry.getKey());
                        break;
                    }
                }
            }
        }

    }

    /**
     * Returns null for symbols that this layer does not track.
     */
    public View getInfoWindow(Context context, Symbol symbol) {
        if (markers.containsKey(symbol)) {
            // Update with latest data.
            MyInfoWindow rv = new MyInfoWindow(context, mapFragment.getActivity(), mapFragment);
            rv.setBackgroundColor(Color.BLACK);
            rv.getInfoWindow(symbol);
            return rv;
        }
        return null;
    }

    public void addSymbolFeature(Symbol symbol, Feature feature) {
        // Replaces any feature already bound to the symbol, and also tracks symbols not created by
        // createMarker.
        markers.put(symbol, feature);
    }

    /**
     * Get the marker feature, if any, that is at the given coordinate.
     *
     * @param point map coordinate
     * @return marker feature, or null
     */
    private Feature getMarkerFeature(LatLng point) {
        PointF screen_pos = this.weatherMap.getMap().getProjection().toScreenLocation(point);

        // Square of PIN_TAP_BOUND_SIZE pixels centred on the tap, i.e. 25 px on each side.
        RectF pin_bound = new RectF(screen_pos.x - PIN_TAP_BOUND_SIZE / 2,
                screen_pos.y - PIN_TAP_BOUND_SIZE / 2,
                screen_pos.x + PIN_TAP_BOUND_SIZE / 2,
                screen_pos.y + PIN_TAP_BOUND_SIZE / 2);

        // Only this symbol manager's layer is queried, so features from other layers are ignored.
        List<Feature> results = this.weatherMap.getMap().queryRenderedFeatures(pin_bound, symbolManager.getLayerId());

        if (results != null && results.isEmpty() == false) {
            // Pick the first feature
            return results.get(0);
        }
        return null;
    }
}
