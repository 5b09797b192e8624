/*
 * Draws storm vectors on the map through the owning Layer and keeps track of what it added. Each
 * vector gets a marker, plus an arrow polyline when it has a fan, and the marker-to-vector map
 * identifies vector markers. Selecting a marker swaps in the selected icon and adds one cone line
 * and one fan polygon. Deselecting removes them along with any city markers and restores the plain
 * icon. clear removes everything this presenter added.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StormVectorsPresenter {

    // Placemarks must rank above this to be displayed
    private static int minPlacemarkRank = 5;

    // Size of the vector icon in dp
    private static int vectorIconDp = 12;
    // Size of the city icon in dp
    private static int cityIconDp = 3;


    private Context context;
    private Layer layer;

    /**
     * Applied to vector markers, arrow lines and city markers. Cone and fan overlays use a fixed
     * 1000.
     */
    private float zIndex = 0.0f;

    /**
     * Only one fan polygon and one cone line are held at a time.
     */
    @Nullable private Polygon selectedFanPolygon;
    @Nullable private Polyline selectedConeLine;

    /**
     * Also answers whether a marker is a vector at all, since city markers are never put here.
     */
    private Map<Marker, StormVector> markerVectors = new HashMap<>();
    /**
     * Kept only so that the arrow lines can be removed in clear.
     */
    private Map<Polyline, StormVector> polylineVectors = new HashMap<>();

    private List<Marker> cityMarkers = new ArrayList<>();

    StormVectorsPresenter(Context context, Layer layer, float zIndex) {
        this.context = context;
        this.layer = layer;
        this.zIndex = zIndex;
    }

    // region Marker management
    void addVector(StormVector vector) {
        // The icon is 12dp square, e.g. 24px at density 2, colored by the vector's type.
        final BitmapDescriptor vectorIconUnselected = getVectorIcon(vector, false);
        final Marker marker = addMarker(StormVectorsOptions.markerOptions(vector.coordinate)
                .icon(vectorIconUnselected)
                .zIndex(getZIndex()));

        // Line along the path of the vector. Requires a fan object.
        if (vector.fan != null) {
            final Polyline polyline = addPolyline(StormVectorsOptions.arrowPolylineOptions(vector.type, vector.fan, getZIndex()));
            polylineVectors.put(polyline, vector);
        }

        markerVectors.put(marker, vector);
    }

    /**
     * Removes everything through the layer and empties every collection, so the presenter can be
     * reused afterwards.
     */
    void clear() {
        for (Marker marker : markerVectors.keySet()) {
            removeMarker(marker);
        }
        markerVectors.clear();

        for (Polyline line : polylineVectors.keySet()){
            line.remove();
        }
        polylineVectors.clear();

        if (selectedConeLine != null) {
            selectedConeLine.remove();
            selectedConeLine = null;
        }

        if (selectedFanPolygon != null) {
            selectedFanPolygon.remove();
            selectedFanPolygon = null;
        }

        clearCityMarkers();
    }
    // endregion

    void deselectMarker(Marker marker) {
        // The marker must be a vector marker. For any other marker the map lookup is null, and the
        // icon lookup fails on it.
        clearCityMarkers();
        if (selectedConeLine != null) {
            selectedConeLine.remove();
            selectedConeLine = null;
        }

        if (selectedFanPolygon != null) {
            selectedFanPolygon.remove();
            selectedFanPolygon = null;
        }

        final BitmapDescriptor vectorIconUnselected = getVectorIcon(markerVectors.get(marker), false);
        marker.setIcon(vectorIconUnselected);
    }

    public void onSelectMarker(Marker marker) {
        final StormVector stormVector = markerVectors.get(marker);
        // Assumes the marker is in markerVectors, which the layer's selectMarker guarantees by
        // filtering out city dots.
        final BitmapDescriptor vectorIconSelected = getVectorIcon(stormVector, true);
        marker.setIcon(vectorIconSelected);

        if (stormVector.fan != null) {
            selectedConeLine = addPolyline(StormVectorsOptions.conePolylineOptions(stormVector.type, stormVector.fan));
            selectedFanPolygon = addPolygon(StormVectorsOptions.fanPolygonOptions(stormVector.fan));
        }
    }

    StormVector getVector(Marker marker) {
        return markerVectors.get(marker);
    }

    // region City placemark management
    void addCities(List<Placemark> cities) {
        for (Placemark city : cities) {
            // The check is strict, so only ranks 6 and above are shown.
            if (city.rank > minPlacemarkRank) {
                addCityMarker(city);
            }
        }
    }

    private void addCityMarker(Placemark city) {
        // The size truncates toward zero: 3dp at density 2.625 is 7.875, which gives 7px.
        int cityIconPx = (int)(getDensity() * cityIconDp);
        final Marker cityMarker = addMarker(new MarkerOptions()
                .icon(StormVectorBitmaps.getManualCityDescriptor(cityIconPx, 0xFFFFFFFF))
                .anchor(0.5f, 0.5f)
                .position(city.coordinate)
                .zIndex(getZIndex()));

        // Tracked so that deselection or clear can remove these markers.
        this.cityMarkers.add(cityMarker);

    }

    private void clearCityMarkers() {
        for (Marker cityMarker : cityMarkers) {
            removeMarker(cityMarker);
        }

        cityMarkers.clear();
    }
    // endregion

    // region Layer delegate methods
    private Polyline addPolyline(PolylineOptions options) {
        return layer.addPolyline(options);
    }

    private Polygon addPolygon(PolygonOptions options) {
        return layer.addPolygon(options);
    }

    private Marker addMarker(MarkerOptions options) {
        return layer.addMarker(options);
    }

    private void removeMarker(@NonNull Marker marker) {
        layer.removeMarker(marker);
    }

    private float getZIndex() {
        return zIndex;
    }
    // endregion

    // region Style modifiers
    private BitmapDescriptor getVectorIcon(StormVector stormVector, boolean selected) {
        int vectorIconPx = (int)(getDensity() * vectorIconDp);

        // The vector's type must have an entry in Resources.vectorColors, otherwise unboxing the
        // missing color throws.
        return StormVectorBitmaps.getStormVectorDescriptor(vectorIconPx, vectorIconPx, getDensity(), Resources.vectorColors.get(stormVector.type).intValue(), selected);
    }
    // endregion

    private float getDensity() {
        // Uses the system display metrics rather than the stored context.
        return android.content.res.Resources.getSystem().getDisplayMetrics().density;
    }
}
