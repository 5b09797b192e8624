package com.bradanor.velocityweather.Utilities.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * An item that a ClusterManager places on the map alone or in a cluster.
 */
public interface ClusterItem {
    LatLng getPosition();
    String getTitle();
    String getSnippet();
}
