/*
 * Supplies icons for ship markers: a lone item uses the count-1 ship icon, and a cluster uses an
 * icon carrying its member count. The context is kept because both hooks need it to build icons.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import android.content.Context;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.clustering.Cluster;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.MarkerOptions;

public class ShipClusterRenderer  extends DefaultClusterRenderer<ShipClusterItem> {
    private Context context;
    public ShipClusterRenderer(Context context, Layer layer, ClusterManager<ShipClusterItem> clusterManager) {
        super(context, layer, clusterManager);
        this.context = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(ShipClusterItem item, MarkerOptions markerOptions) {
        // Count 1 takes the plain 25 dp icon path in ShipIcons.
        markerOptions.icon(ShipIcons.createIcon(context, 1));
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<ShipClusterItem> cluster, MarkerOptions markerOptions) {
        markerOptions.icon(ShipIcons.createIcon(context, cluster.getSize()));
    }

}
