package com.sybemex.forecastsdk.ui.maps.pins;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.Marker;
import com.sybemex.forecastsdk.models.BSLocationModel;

/** A place pin on the map: its location, its marker and its state. */
public class PlacePin {
    public enum PinStyle {STANDARD, DEVICE_LOC, TEMPORARY}

    public Marker marker;
    public BSLocationModel loc;
    public PinStyle style;
    public boolean infoWindowShown;
    public boolean stillPresent;
    public boolean selected;

    public PlacePin(BSLocationModel loc, PinStyle style) {
        this.loc = loc;
        this.style = style;
    }

    public boolean isTemporary() {
        return style == PinStyle.TEMPORARY;
    }

    /** Hides the marker for a moment and shows it again, to point it out. */
    public void flashMarker() {
        final Marker m = marker;
        if (m == null) return;
        m.setVisible(false);
        new Handler(Looper.getMainLooper()).postDelayed(() -> m.setVisible(true), 300);
    }
}
