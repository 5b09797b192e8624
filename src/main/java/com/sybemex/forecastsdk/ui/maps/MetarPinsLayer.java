/*
 * Extends the weather map's Layer and records every marker it adds in a set, so all their info
 * windows can be closed in one call. Marker taps, info-window taps, map taps and long presses each
 * go to one optional listener; with no listener set, they are dropped. Info-window contents are
 * built on demand from the pin the fragment maps to the marker. The text therefore reflects the
 * pin's location at the moment the window opens.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sybemex.forecastsdk.ui.maps.pins.PlacePin;

import java.util.HashSet;
import java.util.Set;

/** The Google-map layer of the place pins: holds their markers and hands taps on to its listener. */
public class MetarPinsLayer extends Layer {
    /**
     * Null until setMapFragment is called; without it, no info contents are built.
     */
    private AdvancedMapFragment mapFragment;
    private MetarPinsLayerListener listener;
    /**
     * Only the markers added through this layer; each one leaves the set when it is removed here.
     */
    private final Set<Marker> shown = new HashSet<>();

    public void setMapFragment(AdvancedMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    public void setListener(MetarPinsLayerListener listener) {
        this.listener = listener;
    }

    @Override
    public Marker addMarker(com.google.android.gms.maps.model.MarkerOptions options) {
        // The marker is recorded only after super creates it.
        Marker marker = super.addMarker(options);
        shown.add(marker);
        return marker;
    }

    @Override
    public void removeMarker(@NonNull Marker marker) {
        // Dropped from the set before super removes it, so hideAllInfoWindows never reaches a
        // marker that was removed here.
        shown.remove(marker);
        super.removeMarker(marker);
    }

    public void hideAllInfoWindows() {
        for (Marker marker : shown) {
            marker.hideInfoWindow();
        }
    }

    /** The listener decides about the info window; the map does nothing more. */
    @Override
    protected boolean onSelectMarker(@NonNull Marker marker) {
        if (listener != null) listener.metarPinsLayerOnMarkerClick(marker);
        return true;
    }

    @Override
    protected void onInfoWindowClick(Marker marker) {
        if (listener != null) listener.metarPinsLayerOnInfoWindowClick(marker);
    }

    @Override
    protected void onMapClick(LatLng latLng) {
        if (listener != null) listener.metarPinsLayerOnMapClick(latLng);
    }

    @Override
    protected void onMapLongClick(LatLng latLng) {
        if (listener != null) listener.metarPinsLayerOnMapLongClick(latLng);
    }

    /** The pin's current name (a temporary pin's is geocoded after its marker is made) and its alert count. */
    @Override
    protected View getInfoContents(Context context, Marker marker) {
        PlacePin pin = mapFragment != null ? mapFragment.getPinForMarker(marker) : null;
        // When the marker has no pin, or the pin has no location, no view is built.
        if (pin == null || pin.loc == null) return null;
        TextView text = new TextView(context);
        String name = pin.loc.getNickName();
        int alerts = pin.loc.getAlerts() != null ? pin.loc.getAlerts().size() : 0;
        // For example, name "Home" with 2 alerts gives "Home\n2 alert(s)"; a null name with no
        // alerts gives an empty text.
        text.setText((name != null ? name : "") + (alerts > 0 ? "\n" + alerts + " alert(s)" : ""));
        return text;
    }
}
