/*
 * Thin layer over a GoogleMap that adds shapes, markers and overlays and tracks one selected
 * marker. Subclasses override isContainsMarker, onSelectMarker and onDeselectMarker, which do
 * nothing by default. selectMarker and deselectMarker update the selection and call these hooks,
 * and removeMarker deselects a selected marker before removing it.
 */
package com.bradanor.velocityweather.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

public class LayerPresenter {

    /**
     * Stays unset until setMap when the no-argument constructor is used, so the add methods need
     * setMap first.
     */
    @NonNull private GoogleMap map;
    @Nullable private Marker selectedMarker = null;

    public LayerPresenter(GoogleMap googleMap) {
        this.map = googleMap;
    }

    /**
     * For a {@link Layer}, which gets its map when WeatherMap attaches it.
     */
    LayerPresenter() { }

    void setMap(@NonNull GoogleMap googleMap) {
        this.map = googleMap;
    }

    protected boolean isContainsMarker(Marker marker) {
        return false;
    }

    protected boolean hasSelectedMarker() {
        return selectedMarker != null;
    }

    protected boolean onSelectMarker(@NonNull Marker marker) {
        return false;
    }

    /**
     * Stores the selection before the hook runs, so the hook sees it as selected. Its result is
     * returned as is.
     */
    protected boolean selectMarker(@NonNull Marker marker) {
        selectedMarker = marker;
        return onSelectMarker(marker);
    }

    protected void onDeselectMarker(@NonNull Marker marker) { }

    protected void deselectMarker() {
        // The hook gets the current selection before it is cleared.
        onDeselectMarker(selectedMarker);
        selectedMarker = null;
    }

    protected boolean isMarkerSelected(@NonNull Marker marker) {
        Marker selected = getSelectedMarker();
        return selected != null && selected.equals(marker);
    }

    @Nullable
    protected Marker getSelectedMarker() {
        return selectedMarker;
    }

    public void removeMarker(@NonNull Marker marker) {
        if(isMarkerSelected(marker)) {
            deselectMarker();
        }
        // Deselection happens first, so the hook still sees the marker before it leaves the map.
        marker.remove();
    }

    public Polyline addPolyline(PolylineOptions polylineOptions) {
        return map.addPolyline(polylineOptions);
    }

    public Polygon addPolygon(PolygonOptions polygonOptions) {
        return map.addPolygon(polygonOptions);
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        return map.addMarker(markerOptions);
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return map.addTileOverlay(options);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return map.addGroundOverlay(options);
    }

    public Circle addCircle(CircleOptions circleOptions) {
        return map.addCircle(circleOptions);
    }

}
