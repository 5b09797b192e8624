// Stand-in for the WSI map SDK (not served; a map renderer): told of data loading and asked for the callout of a tap, on the main thread.
package com.wsi.mapsdk.map;

import android.view.View;

public interface WSIMapViewDelegate {
    void onDataStartLoading();

    void onDataCompleted();

    void onDataFailed(String error);

    View onOpenGeoCalloutView(WSIMapView mapView, WSIMapCalloutInfoList calloutInfoList, Object metadata);

    void onDismissGeoCalloutView(View view, Object metadata);
}
