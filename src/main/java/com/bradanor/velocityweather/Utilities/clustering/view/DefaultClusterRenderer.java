/*
 * Turns each call's cluster list into map markers on one layer, removing the previous set first,
 * and keeps lookup maps so a tapped marker can be traced back to its item or cluster. A cluster
 * with one item becomes that item's own marker, with its title and snippet; any other becomes one
 * marker at the cluster's position. Both kinds take the layer's z-index, and subclasses can still
 * change the options in the two hooks before the marker is added.
 */
package com.bradanor.velocityweather.Utilities.clustering.view;

import android.content.Context;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.clustering.Cluster;
import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a ClusterManager's clusters as markers of its layer: a cluster of one item as that item's
 * marker, a larger one as a single marker titled with its size. Subclasses set the icons in the
 * onBefore... hooks.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private final Layer layer;
    /**
     * Filled only for one-item clusters, in step with markersByItem, so both directions of lookup
     * agree; emptied only by clear.
     */
    private final Map<Marker, T> itemsByMarker = new HashMap<>();
    private final Map<T, Marker> markersByItem = new HashMap<>();
    /**
     * Markers of clusters of two or more items; their items get no entry in markersByItem, so
     * getMarker returns null for them.
     */
    private final Map<Marker, Cluster<T>> clustersByMarker = new HashMap<>();

    public DefaultClusterRenderer(Context context, Layer layer, ClusterManager<T> clusterManager) {
        this.layer = layer;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) { }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) { }

    /**
     * Replaces the markers drawn before with the clusters'.
     */
    public void render(List<Cluster<T>> clusters) {
        // Clearing first leaves the maps holding only this call's markers; without it the old
        // markers would stay on the layer next to the new ones.
        clear();
        for (Cluster<T> cluster : clusters) {
            if (cluster.getSize() == 1) {
                T item = cluster.getItems().iterator().next();
                MarkerOptions options = new MarkerOptions().position(item.getPosition()).title(item.getTitle()).snippet(item.getSnippet()).zIndex(layer.getZIndex());
                onBeforeClusterItemRendered(item, options);
                Marker marker = layer.addMarker(options);
                itemsByMarker.put(marker, item);
                markersByItem.put(item, marker);
            } else {
                // For example, a cluster of 5 items gets the title "5" and no snippet.
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition()).title(String.valueOf(cluster.getSize())).zIndex(layer.getZIndex());
                onBeforeClusterRendered(cluster, options);
                clustersByMarker.put(layer.addMarker(options), cluster);
            }
        }
    }

    /**
     * Removes every marker drawn.
     */
    public void clear() {
        for (Marker marker : itemsByMarker.keySet()) layer.removeMarker(marker);
        for (Marker marker : clustersByMarker.keySet()) layer.removeMarker(marker);
        itemsByMarker.clear();
        markersByItem.clear();
        clustersByMarker.clear();
    }

    public Marker getMarker(T item) {
        return markersByItem.get(item);
    }

    public T getClusterItem(Marker marker) {
        return itemsByMarker.get(marker);
    }

    public Cluster<T> getCluster(Marker marker) {
        return clustersByMarker.get(marker);
    }
}
