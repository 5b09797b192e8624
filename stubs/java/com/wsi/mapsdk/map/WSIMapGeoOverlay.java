// Stand-in for the WSI map SDK (not served; a map renderer): a vector overlay (lightning, alerts, traffic, ...) that is on or off on a map view.
package com.wsi.mapsdk.map;

import java.util.Locale;

public class WSIMapGeoOverlay {
    private final String name;
    private boolean on;

    WSIMapGeoOverlay(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPastProductId() {
        return "wsi." + name.toLowerCase(Locale.US) + ".past";
    }

    public void turnOnOverlay(WSIMapView mapView) {
        set(mapView, true);
    }

    public void turnOffOverlay(WSIMapView mapView) {
        set(mapView, false);
    }

    public boolean isTurnedOn(WSIMapView mapView) {
        return on;
    }

    private void set(WSIMapView mapView, boolean on) {
        if (this.on != on) {
            this.on = on;
            mapView.getWSIMap().overlayChanged(this);
        }
    }
}
