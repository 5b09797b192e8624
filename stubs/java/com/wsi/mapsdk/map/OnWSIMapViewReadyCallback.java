// Stand-in for the WSI map SDK (not served; a map renderer): told when the map view is ready.
package com.wsi.mapsdk.map;

public interface OnWSIMapViewReadyCallback {
    void onMapReady(WSIMapView mapView);
}
