/*
 * Wraps a Google Maps Marker and forwards each getter and setter to it. Equality and hash code
 * come from the wrapped marker, so two wrappers of one marker are equal and act as one key in
 * hash-based collections.
 */
package com.bradanor.velocityweather.Map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class LayerMarker {

    private Marker marker;

    public LayerMarker(Marker marker) {
        this.marker = marker;
    }

    /**
     * Removes the marker from the map. Being protected, it is open only to the package and
     * subclasses.
     */
    protected void remove() {
        marker.remove();
    }

    public String getId() {
        return marker.getId();
    }

    public void setPosition(LatLng latLng) {
        marker.setPosition(latLng);
    }

    public LatLng getPosition() {
        return marker.getPosition();
    }

    /**
     * Builds a new BitmapDescriptor from the bitmap on every call.
     */
    public void setIcon(Bitmap bitmap) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    public void setAnchor(float anchorU, float anchorV) {
        marker.setAnchor(anchorU, anchorV);
    }

    public void setInfoWindowAnchor(float anchorU, float anchorV) {
        marker.setInfoWindowAnchor(anchorU, anchorV);
    }

    public void setTitle(String title) {
        marker.setTitle(title);
    }

    public String getTitle() {
        return marker.getTitle();
    }

    public void setSnippet(String snippet) {
        marker.setSnippet(snippet);
    }

    public String getSnippet() {
        return marker.getSnippet();
    }

    public void setDraggable(boolean draggable) {
        marker.setDraggable(draggable);
    }

    public boolean isDraggable() {
        return marker.isDraggable();
    }

    public void showInfoWindow() {
        marker.showInfoWindow();
    }

    public void hideInfoWindow() {
        marker.hideInfoWindow();
    }

    public boolean isInfoWindowShown() {
        return marker.isInfoWindowShown();
    }

    public void setVisible(boolean visible) {
        marker.setVisible(visible);
    }

    public boolean isVisible() {
        return marker.isVisible();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LayerMarker that = (LayerMarker) o;

        if (!marker.equals(that.marker)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return marker.hashCode();
    }
}
