// Stand-in for the WSI map SDK (not served; a map renderer): what a tap on the map hit: the overlays that are on there, with the details fetched for them.
package com.wsi.mapsdk.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WSIMapCalloutInfoList {
    private final List<WSIMapGeoOverlay> overlays;
    private final long time;
    final Map<WSIMapGeoOverlay, String> details = new LinkedHashMap<>();

    WSIMapCalloutInfoList(List<WSIMapGeoOverlay> overlays, long time) {
        this.overlays = new ArrayList<>(overlays);
        this.time = time;
    }

    public boolean isEmpty() {
        return overlays.isEmpty();
    }

    public List<WSIMapGeoOverlay> getOverlays() {
        return overlays;
    }

    /** When the map was tapped. */
    public long getTime() {
        return time;
    }

    /** The details fetched for an overlay, or null before they come. */
    public String getDetails(WSIMapGeoOverlay overlay) {
        return details.get(overlay);
    }
}
