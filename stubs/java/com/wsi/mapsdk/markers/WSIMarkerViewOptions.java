// Stand-in for the WSI map SDK (not served; a map renderer): a marker's position, icon and title.
package com.wsi.mapsdk.markers;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.weather.pangea.model.overlay.Icon;

public class WSIMarkerViewOptions {
    public LatLng position;
    public Icon icon;
    public String title;

    public WSIMarkerViewOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public WSIMarkerViewOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public WSIMarkerViewOptions title(String title) {
        this.title = title;
        return this;
    }
}
