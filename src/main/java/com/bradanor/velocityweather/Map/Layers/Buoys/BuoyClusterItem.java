/*
 * Wraps a Buoy as a map cluster item placed at the buoy's coordinate, with an empty title and
 * snippet, so the clustering code can group buoys and the layer can get the buoy back from a
 * clicked item.
 */
package com.bradanor.velocityweather.Map.Layers.Buoys;

import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.google.android.gms.maps.model.LatLng;

final class BuoyClusterItem implements ClusterItem {
    private Buoy buoy;
    private int index;

    private LatLng position;

    @Override
    public LatLng getPosition() {
        return this.position;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getSnippet() {
        return "";
    }

    BuoyClusterItem(int index, final Buoy buoy) {
        this.index = index;
        this.position = buoy.coordinate;
        this.buoy = buoy;
    }

    public Buoy getBuoy() {
        return buoy;
    }
}
