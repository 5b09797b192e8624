/*
 * Chooses marker icons for buoys drawn by the clustering view. A single buoy gets the icon for a
 * count of 1, and a cluster gets one built from its size, both from BuoyIcons.
 */
package com.bradanor.velocityweather.Map.Layers.Buoys;

import android.content.Context;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.clustering.Cluster;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.MarkerOptions;

public class BuoyClusterRenderer extends DefaultClusterRenderer<BuoyClusterItem> {

    private Context context;

    public BuoyClusterRenderer(Context context, Layer layer, ClusterManager<BuoyClusterItem> clusterManager) {
        super(context, layer, clusterManager);
        this.context = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(BuoyClusterItem item, MarkerOptions markerOptions) {
        // A count of 1 gives the smaller plain buoy image with no number.
        markerOptions.icon(BuoyIcons.createMarkerIcon(this.context, 1));
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<BuoyClusterItem> cluster, MarkerOptions markerOptions) {
        // The cluster size becomes the number combined with the larger buoy image.
        markerOptions.icon(BuoyIcons.createMarkerIcon(this.context, cluster.getSize()));
    }
}
