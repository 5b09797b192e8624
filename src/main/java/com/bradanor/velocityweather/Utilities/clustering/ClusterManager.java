package com.bradanor.velocityweather.Utilities.clustering;

import android.content.Context;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups a layer's items into clusters for the camera's zoom and has its renderer draw them: items
 * whose points fall in the same square of 100 dp at that zoom form one cluster, placed at their
 * mean point. Zooming in by one level halves the squares' size on the ground, so clusters split.
 */
public class ClusterManager<T extends ClusterItem> {
    private static final double CELL_DP = 100;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final Layer layer;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> itemClickListener;

    public ClusterManager(Context context, Layer layer) {
        this.layer = layer;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        this.clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    /**
     * Removes every item and its marker.
     */
    public void clear() {
        items.clear();
        renderer.clear();
    }

    public void onCameraIdle() {
        cluster();
    }

    /**
     * Clusters the items for the current zoom and draws the result.
     */
    public void cluster() {
        renderer.render(clusters(layer.getCameraPosition().zoom));
    }

    /**
     * The items' clusters at a zoom, one per square of CELL_DP dp that holds any.
     */
    List<Cluster<T>> clusters(float zoom) {
        double worldWidth = 256 * Math.pow(2, Math.floor(zoom));
        SphericalMercatorProjection projection = new SphericalMercatorProjection(worldWidth);
        Map<String, List<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            Point point = projection.toPoint(item.getPosition());
            String cell = (long) Math.floor(point.x / CELL_DP) + ":" + (long) Math.floor(point.y / CELL_DP);
            if (!cells.containsKey(cell)) cells.put(cell, new ArrayList<>());
            cells.get(cell).add(item);
        }
        List<Cluster<T>> clusters = new ArrayList<>();
        for (List<T> cell : cells.values()) {
            double x = 0, y = 0;
            for (T item : cell) {
                Point point = projection.toPoint(item.getPosition());
                x += point.x / cell.size();
                y += point.y / cell.size();
            }
            clusters.add(new GridCluster<>(projection.toLatLng(new Point(x, y)), cell));
        }
        return clusters;
    }

    /**
     * Passes a click on one of the renderer's markers to the cluster or item click listener.
     *
     * @return whether a listener consumed it
     */
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        T item = renderer.getClusterItem(marker);
        return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
    }

    private static final class GridCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items;

        GridCluster(LatLng position, List<T> items) {
            this.position = position;
            this.items = items;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
