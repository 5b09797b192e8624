/*
 * Layer base that groups ClusterItem markers through a ClusterManager and a renderer supplied by
 * the subclass. onCreate builds both and wires clicks: an item click goes to onClusterItemClick
 * with its marker, and a cluster click zooms in on it. Camera changes and marker selection are
 * forwarded to the manager, and onDestroy clears it.
 */
package com.bradanor.velocityweather.Map;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Utilities.clustering.Cluster;
import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public abstract class ClusterLayer<T extends ClusterItem> extends Layer {
    private ClusterManager<T> clusterManager;
    private DefaultClusterRenderer<T> renderer;

    @Override
    @CallSuper protected void onCreate(LayerOptions layerOptions) {
        clusterManager = new ClusterManager<>(getContext(), this);
        renderer = getClusterRenderer(clusterManager);
        clusterManager.setRenderer(renderer);

        final ClusterLayer layer = this;
        // Both handlers return true, so the manager treats the click as handled.
        clusterManager.setOnClusterItemClickListener(layer::handleItemClick);
        clusterManager.setOnClusterClickListener(layer::handleClusterClick);
    }

    private boolean handleItemClick(ClusterItem item) {
        onClusterItemClick(((DefaultClusterRenderer) renderer).getMarker(item), (T)item);
        return true;
    }

    private boolean handleClusterClick(Cluster cluster) {
        zoomToCluster(cluster);
        return true;
    }

    @Override
    @CallSuper protected void onDestroy() {
        clusterManager.clear();
        // After this, any call that uses the manager or renderer needs onCreate to run first.
        clusterManager = null;
        renderer = null;
    }

    @Override
    protected void onCameraChange(CameraPosition cameraPosition, Projection projection) {
        handleCameraIdle();
    }

    public void addClusterItems(List<T> clusterItems) {
        clusterManager.addItems(clusterItems);
        // Reclusters right away so that the new items appear.
        clusterManager.cluster();
    }

    public T getClusterItem(Marker marker) {
        return renderer.getClusterItem(marker);
    }

    private void handleCameraIdle() {
        clusterManager.onCameraIdle();
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker) {
        clusterManager.onMarkerClick(marker);
        // Lets the manager dispatch the click to the item or cluster listener, and always reports
        // the selection as handled.
        return true;
    }

    private void zoomToCluster(Cluster<T> cluster) {
        // Zooms two levels past the current camera zoom, centred on the cluster.
        animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), getCameraPosition().zoom + 2));
    }

    protected abstract DefaultClusterRenderer<T> getClusterRenderer(ClusterManager<T> manager);
    protected abstract void onClusterItemClick(Marker marker, T item);
}
