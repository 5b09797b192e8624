/*
 * Runs a worker loop that takes fetch requests from a shared tile display cache, gets each tile's
 * bytes through the tile manager, decodes them into a bitmap, works out the tile's geographic
 * bounds and hands all of it back to the cache. configure must be called before run, because the
 * loop uses both references without checking them.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

class TileWorker implements Runnable {

    private TileDisplayCache cache = null;
    private TileManager tileManager = null;


    private int index = 0;

    public void configure( TileManager manager, TileDisplayCache cache ) {
        this.cache = cache;
        this.tileManager = manager;
    }

    /**
     * Worker thread loop
     */
    @Override
    public void run() {
        while ( true ) {
            // A null request ends the loop and with it the thread.
            FetchRequest request = cache.takeRequest();
            if ( request == null )
                break;    // Exit thread

            byte[] tileImageData = null;
            TileIndex tileIndex = request.index;
            tileImageData = tileManager.fetchTile( request );
            // A failed fetch and bytes that do not decode are handled the same way: the request
            // goes back to the cache as failed and the loop moves on to the next one.
            if ( tileImageData == null ) {
                cache.onFetchFailed( request );
                continue;
            }

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeByteArray( tileImageData, 0, tileImageData.length, decodeOptions );
            if ( bitmap == null ) {
                cache.onFetchFailed( request );
                continue;
            }

            // Calculate geo-infos for tile coordinates
            GlobalMercator.LatLon latLonUpperLeft = GlobalMercator.pixelToLatLon( tileIndex.tileX, tileIndex.tileY, tileIndex.zoom );
            // The bounds come from two corners at the same zoom: the tile's own (x, y) and (x+1,
            // y+1), the corner diagonally across the tile.
            GlobalMercator.LatLon latLonLowerRight = GlobalMercator.pixelToLatLon( tileIndex.tileX + 1, tileIndex.tileY + 1, tileIndex.zoom );
            LatLngBounds bounds = new com.google.android.gms.maps.model.LatLngBounds( new LatLng( latLonUpperLeft.lat, latLonUpperLeft.lon ), new LatLng( latLonLowerRight.lat, latLonLowerRight.lon ) );

            // Pass newly fetched tile back to cache
            cache.onTileFetched( request, bitmap, bounds );
        }
    }
}
