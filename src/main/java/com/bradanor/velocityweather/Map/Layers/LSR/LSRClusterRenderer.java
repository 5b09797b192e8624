/*
 * Supplies marker icons for storm-report markers drawn by the clustering framework and leaves the
 * image work to LSRMarkerIcons.
 */
package com.bradanor.velocityweather.Map.Layers.LSR;

import android.content.Context;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.clustering.Cluster;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.MarkerOptions;

public class LSRClusterRenderer extends DefaultClusterRenderer<LSRClusterItem> {
    private Context context;

    /**
     * Create a new LSRClusterRenderer.
     *
     * @param context        The context.
     * @param layer          The layer.
     * @param clusterManager The cluster manager.
     */
    public LSRClusterRenderer(Context context, Layer layer, ClusterManager<LSRClusterItem> clusterManager) {
        super(context, layer, clusterManager);
        this.context = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(LSRClusterItem cityClusterItem, MarkerOptions markerOptions) {
        // A single report is drawn with a count of 1, which makes LSRMarkerIcons pick the image
        // for the report's type.
        markerOptions.icon(LSRMarkerIcons.createMarkerIcon(context, cityClusterItem.getType(), 1));
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<LSRClusterItem> cluster, MarkerOptions markerOptions) {
        // A cluster passes an empty type together with its size. The icon code reads the type only
        // when the count is 1 or less; otherwise it draws the number on a blue background.
        markerOptions.icon(LSRMarkerIcons.createMarkerIcon(context, "", cluster.getSize()));
    }
}
