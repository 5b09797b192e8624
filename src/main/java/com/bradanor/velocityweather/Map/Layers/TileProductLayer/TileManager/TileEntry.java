package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import com.google.android.gms.maps.model.GroundOverlay;

/**
 * Display state of one tile: its overlay once fetched, and the count of missing finer tiles it
 * stands in for.
 */
class TileEntry {
    TileState state = TileState.INIT;
    boolean ready;
    int refCount;
    TileIndex parentIndex;
    GroundOverlay overlay;

    void removeOverlay() {
        if (overlay != null) overlay.remove();
        overlay = null;
    }
}
