package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * manage tiled ground overlay
 *
 * classes:
 *
 * TileManager - triggers tile loads
 * TileStore - handles persistent storage of tiles
 * TileDisplayCache - maintains a cache of tile images for each zoom level
 */
public class TileManager {

    private static final Point ORIGIN = new Point(0, 0);

    private boolean visible = true;
    private float opacity;
    private float zIndex;

    private final TileStore store;

    // the client that fetches tiles for us
    private TileManagerDataSource dataSource;

    // our UI layer
    private Layer layer;

    // manage tile display cache
    private final TileDisplayCache displayCache;

    /**
     * build a tile manager
     */
    public TileManager(Context context, Layer layer, TileManagerDataSource dataSource) {
        // Both collaborators are required; close() sets them to null afterwards.
        this.layer = Preconditions.checkNotNull(layer);
        this.dataSource = Preconditions.checkNotNull(dataSource);

        store = new TileStore(context);
        displayCache = new TileDisplayCache(this, layer, 0.4f);
    }

    // for cleaning up product data out of the database when product changes
    private static class PurgeTask extends AsyncTask<Void, Void, Void> {
        DatabaseReservationCounter.Reservation reservation = null;
        int productId;
        TileStore store;

        PurgeTask(TileStore store, int productId) {
            this.productId = productId;
            this.store = store;
        }

        /**
         * The reservation is taken on the calling thread before the background work, so a closed
         * store skips the purge.
         */
        @Override
        protected void onPreExecute() {
            reservation = store.reserve();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (reservation == null) return null;

            try {
                store.purgeProduct(productId);
            } finally {
                // The release runs even if the purge throws.
                reservation.release();
            }

            return null;
        }
    }

    /**
     * set the product to the new one that will be displayed
     * @param product the product to display
     * @param opacity 0.0 to 1.0 opacity
     * @param zIndex z index
     */
    public void setProduct(String product, float opacity, float zIndex) {
        //
        // cleanup old data since it is no longer needed
        //
        new PurgeTask(store, product.hashCode()).execute();

        // record the new styling
        this.opacity = opacity;
        this.zIndex = zIndex;
        displayCache.setZIndex(zIndex);

        //
        // select product
        //
        final int productId = product.hashCode();
        // The display cache is given a zoom offset of 0, which updateTiles reads back.
        displayCache.setProduct(new ProductKey(1, productId, product), visible ? opacity : 0, 0);
    }

    /**
     * set the visibility for the tile layer
     * @param visible bool indicating visibility of tiled data
     */
    public void setVisible(boolean visible) {
        if (visible) {
            // The stored opacity is reapplied on show, since hiding set the tiles to 0.
            displayCache.setOpacity(opacity);
        } else {
            displayCache.setOpacity(0);
        }

        this.visible = visible;
    }

    /**
     * set the opacity for the tile layer
     * @param opacity 0.0 to 1.0 opacity
     */
    public void setOpacity(float opacity) {
        // While hidden, the new opacity is only stored so the next show applies it.
        if (visible) {
            displayCache.setOpacity(opacity);
        }

        this.opacity = opacity;
    }

    /**
     * update the tiles when the camera changes
     */
    public void updateTiles(CameraPosition position, Projection projection) {
        LatLngBounds bounds = layer.getVisibleRegionBounds();
        LatLng southWest = bounds.southwest;
        LatLng northEast = bounds.northeast;

        // compute tile zoom level
        float offset = displayCache.getZoomOffset();
        // The cast truncates, so zoom 5.7 with offset 0 uses tiles from zoom 5.
        int tileZoom = (int) (position.zoom - offset);
        if (tileZoom < 0) tileZoom = 0;

        // compute locations in data coordinates
        GlobalMercator.Point ptSouthWest = GlobalMercator.latLonToPixel(southWest.latitude, southWest.longitude, tileZoom);
        GlobalMercator.Point ptNorthEast = GlobalMercator.latLonToPixel(northEast.latitude, northEast.longitude, tileZoom);

        // southwest longitude can be off
        double minX = ptSouthWest.x;
        double maxX = ptNorthEast.x;
        // When the view crosses the antimeridian the western x exceeds the eastern one; shifting
        // it by one world width (2^zoom tiles) makes it negative so the range stays contiguous.
        if (minX > maxX) {
            minX = Math.floor(minX - (1 << tileZoom));
        }

        // compute tile range
        TileRange range = new TileRange((int)minX, (int)ptSouthWest.y, (int)maxX, (int)ptNorthEast.y, tileZoom);

        // pass it along
        displayCache.setRange(range);
    }

    /**
     * fetch tile data from the client or from the persistent store
     */
    byte[] fetchTile(FetchRequest request) {
        // Without a reservation the database has been closed for good, so no tile is fetched.
        DatabaseReservationCounter.Reservation reservation = store.reserve();
        if (reservation == null) return null;

        try {
            // Stored tiles are served first; the data source is only asked on a miss, and its
            // result is then stored.
            byte[] bytes = store.readTile(request.productKey.id, request.index.zoom, request.index.tileX, request.index.tileY);
            if (bytes != null) {
                return bytes;
            }

            bytes = dataSource.fetchTileData(request.index.tileX, request.index.tileY, request.index.zoom);
            if (bytes == null) {
                return null;
            }

            store.writeTile(request.productKey.id, request.index.zoom, request.index.tileX, request.index.tileY, bytes);
            return bytes;
        } finally {
            // The release sits in finally so an exception cannot leave the reservation count
            // raised.
            reservation.release();
        }
    }

    /**
     * shut down the tile manager
     * prepare for garbage collection
     **/
    public void close() {
        // Workers are stopped before the cache is reset so none adds overlays after it.
        displayCache.shutdown();
        displayCache.reset();

        // Dropping the store's own reservation lets the database close once running tasks release
        // theirs.
        store.releaseReservation();

        dataSource = null;
        layer = null;
    }
}
