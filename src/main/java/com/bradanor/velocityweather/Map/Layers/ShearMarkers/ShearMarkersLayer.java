/*
 * Shows shear markers fetched by ShearMarkersLoader. A load starts on create and on refresh, and
 * each result replaces every marker the layer holds. The markers map links each map Marker to its
 * ShearMarker for click lookup and icon swaps. zoomSize caches the last icon size so that camera
 * moves rebuild icons only when that size changes. Any tilt above 2 gets the upper icon, and every
 * other tilt gets the lower one.
 */
package com.bradanor.velocityweather.Map.Layers.ShearMarkers;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ShearMarker;
import com.bradanor.velocityweather.Core.Models.ShearMarkerArray;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShearMarkersLayer extends Layer implements ShearLayerContract.LoadShearMarkersCallback {

    //region +++ Public Callback Interface +++

    public interface OnShearMarkerClickListener {
        void onClick(ShearMarker shearMarker);
    }

    //endregion

    //region +++ Private Members +++

    private ShearMarkersLoader loader;
    /**
     * Holds every marker this layer placed. clearMarkers empties it after removing each marker
     * from the map.
     */
    private Map<Marker, ShearMarker> markers = new HashMap<>();
    private OnShearMarkerClickListener clickListener;
    /**
     * Last icon size from scale and zoom. onCameraChange compares against it.
     */
    private int zoomSize;

    //endregion

    //region +++ Lifecycle +++

    @Override
    protected void onCreate(LayerOptions options) {
        // After the type check, the layer creates its loader and requests the first batch, with
        // itself as the callback.
        Preconditions.checkInstanceOf(options, ShearMarkersLayerOptions.class);
        this.loader = new ShearMarkersLoader();
        this.loader.getShearMarkers(this);
    }
    @Override
    protected void onRefresh() {
        // The loader cancels any earlier request before starting this one.
        loader.getShearMarkers(this);
    }
    @Override
    protected void onDestroy() {
        // The pending request is cancelled before the loader is dropped. Markers are then removed
        // from the map and the listener is released.
        loader.cancel();
        loader = null;
        clearMarkers();
        clickListener = null;
    }

    //endregion

    //region +++ Marker Handling +++

    @Override
    public void onShearsLoaded(@NonNull ShearMarkerArray shears) {
        // Clearing first means a new result replaces the old set instead of merging with it.
        clearMarkers();
        addShearMarkers(shears);
    }
    /**
     * A failed load leaves the markers from the last successful load in place.
     */
    @Override
    public void onDataNotAvailable() {
    }

    private void addShearMarkers(List<ShearMarker> shears) {
        CameraPosition camera = getCameraPosition();
        // The cached size uses the layer scale as density, as onCameraChange does. A later camera
        // event that yields the same size skips the rebuild.
        zoomSize = ShearMarkerIcons.zoomIconSize(getScale(), camera.zoom);

        // Both icons are built once per load and shared by every marker.
        BitmapDescriptor lowerIcon = ShearMarkerIcons.createLowerIcon(getContext(), camera.zoom);
        BitmapDescriptor upperIcon = ShearMarkerIcons.createUpperIcon(getContext(), camera.zoom);

        for (ShearMarker shear : shears) {
            
            // Skip shears without a position or a usable icon.
            if (shear.coordinate == null || (shear.tilt > 2 ? upperIcon : lowerIcon) == null) {
                continue;
            }
            // Tilt 3 gets the upper icon and tilt 2 gets the lower one. The anchor centres the
            // icon on the coordinate.
            MarkerOptions options = new MarkerOptions()
                .position(shear.coordinate)
                .icon(shear.tilt > 2 ? upperIcon : lowerIcon)
                .anchor(0.5f, 0.5f)
                .zIndex(getZIndex());
            Marker marker = addMarker(options);
            markers.put(marker, shear);
        }
    }

    private void clearMarkers() {
        // Each marker is removed from the map before the lookup map is emptied.
        for (Marker marker : markers.keySet()) {
            removeMarker(marker);
        }
        markers.clear();
    }
    //endregion

    //region +++ User Interaction +++

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker) {
        // A marker missing from the map yields null, which is passed on to the listener unchanged.
        ShearMarker shearMarker = markers.get(marker);
        if (isUseInfoWindow())
            marker.showInfoWindow();
        if (clickListener != null) {
            clickListener.onClick(shearMarker);
        }
        return true;
    }
    @Override
    protected void onCameraChange(CameraPosition cameraPosition, Projection projection) {
        // The early return keeps icons when the computed size matches the cache.
        if (ShearMarkerIcons.zoomIconSize(getScale(), cameraPosition.zoom) == zoomSize) {
            return;
        }
        zoomSize = ShearMarkerIcons.zoomIconSize(getScale(), cameraPosition.zoom);
        BitmapDescriptor lowerIcon = ShearMarkerIcons.createLowerIcon(getContext(), cameraPosition.zoom);
        BitmapDescriptor upperIcon = ShearMarkerIcons.createUpperIcon(getContext(), cameraPosition.zoom);
        for(Map.Entry<Marker, ShearMarker> entry : markers.entrySet()) {
            // Each marker gets its icon by the same tilt rule used when it was added.
            entry.getKey().setIcon(entry.getValue().tilt > 2 ? upperIcon : lowerIcon);
        }
    }

    /** Sets the listener to be called when a shear marker is clicked.
     *
     * @param listener The listener to be called when a shear marker is clicked.
     */
    public void setOnShearMarkerClickListener(ShearMarkersLayer.OnShearMarkerClickListener listener) {
        this.clickListener = listener;
    }

    //endregion

}
