package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Maintain a cache of tiles at multiple zoom levels floating around
 * at various opacities at different cache levels
 */
class TileDisplayCache
{
    /**
     * maintains a cache of partially replaced product data. When the data changes,
     * requests are generated to fetch the data from the tile server. While those
     * requests are being processed, the old data for the product is kept displayed.
     * when a new tile becomes ready, and after a short delay to allow the
     * tile to fully display, the old tile at the same position is removed.
     */

    // contains all tiles that have been used to service a particular request
    private final TreeMap<TileIndex, TileEntry> entries = new TreeMap<TileIndex,TileEntry>();

    private Layer layer;

    private final LinkedList<TileIndex> pending = new LinkedList<TileIndex>();

    /**
     * Up to 6 idle workers are kept for reuse; more are handed to the recycler.
     */
    private final Cache<TileWorker> taskPool = new Cache<TileWorker>(6, new TileWorkerFactory());

    private boolean closed = false;

    private boolean refreshPending = false;

    private boolean finished = false;

    private final Runnable refreshRunnable = new Runnable() {
        public void run() {
            retryFailed();
        }
    };

    private float zIndex;
    private float zoomOffset;

    // tile data for the current product
    private ProductKey product;
    private TileRange currentRange = null;

    private TileManager manager = null;
    private int pendingCount = 0;
    private float opacity;
    private int activeFetches = 0;
    private final Handler handler = new Handler();
    /**
     * At most 6 fetch workers run at once; activeFetches is decreased when a worker's takeRequest
     * returns null.
     */
    private int maxFetches = 6;
    private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(7);


    /**
     * create the tile manager cache
     * @param manager the manager that holds it
     * @param layer the UI layer we will be placing the overlays in
     * @param zIndex the zIndex to use for the tiles, >= 0
     */
    public TileDisplayCache(TileManager manager, Layer layer, float zIndex) {
        this.layer = layer;
        this.manager = manager;
        this.zIndex = zIndex;
    }

    /**
     * set the z index for the tiles in the cache
     * @param zIndex the z index to use when displaying tiles
     */
    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * set the product whose tiles we will be trying to display in the manager based on the current viewport
     * @param product the key for the product
     * @param opacity new opacity
     * @param zoomOffset zoom offset used to determine zoom level and which tiles should be display in the viewport
     */
    public synchronized void setProduct(ProductKey product, float opacity, float zoomOffset) {
        // Everything from the previous product is cleared before the new key is stored, so late
        // results for the old key fail the identity check.
        reset();

        this.product = product;
        this.opacity = opacity;
        this.zoomOffset = zoomOffset;
    }

    /**
     * @return the zoom offset used to determine zoom level and which tiles should be displayed in the viewport
     */
    public float getZoomOffset() {
        return zoomOffset;
    }

    /**
     * reset to zero any pending work, and flush un-finished tiles
     */
    public synchronized void reset() {
        pending.clear();
        // With product null, setRange ignores ranges until setProduct runs.
        product = null;
        currentRange = null;

        // currentRange is null by now, so this removes every entry and its overlay.
        updateVisibility();

        if (refreshPending) {
            handler.removeCallbacks(refreshRunnable);
            refreshPending = false;
        }
    }

    /**
     * update tile state for the tile range, removing tiles that are under other tiles
     *
     * @param range the new range to display in the viewport
     */
    public synchronized void setRange(TileRange range) {
        if (product == null) {
            return;
        }

        // An unchanged range skips the refresh, so camera moves inside the same tiles cost
        // nothing.
        if (range == null || !range.equals(currentRange)) {
            currentRange = range;
            refreshTiles();
        }
    }

    private void refreshTiles() {
        if (currentRange == null) {
            return;
        }

        // clear the current reference counts
        for (TileEntry entry : entries.values()) {
            // Parent links and ref counts are rebuilt from scratch for the new range.
            entry.parentIndex = null;
            entry.refCount = 0;
        }

        // generate a new set of tiles to consider
        pending.clear();
        pendingCount = 0;

        // iterate through visible range
        int maxIndex = (1 << currentRange.zoom);
        for (int y = currentRange.minY; y <= currentRange.maxY; y++) {
            for (int x = currentRange.minX; x <= currentRange.maxX; x++) {
                // take care of possible x wrap point (only matters at low zoom)
                int xAdj = x;
                // A negative x from an antimeridian-crossing view wraps into 0..2^zoom-1, e.g.
                // x=-1 at zoom 2 becomes 3.
                if (x < 0) {
                    xAdj += maxIndex;
                }

                TileIndex index = new TileIndex(currentRange.zoom, xAdj, y);
                TileEntry entry = entries.get(index);
                if (entry == null) {
                    logTile(index, "new");

                    entry = new TileEntry();
                    entries.put(index, entry);
                }

                if (entry.state == TileState.INIT) {
                    // start up a fetch for any uninitialized tile
                    pending.add(index);

                    // A worker starts only under the cap; queued indexes wait for a running worker
                    // to pick them up.
                    if (executor != null && activeFetches < maxFetches) {
                        ++activeFetches;

                        TileWorker worker = taskPool.get();
                        worker.configure(manager, this);

                        try {
                            executor.execute(worker);
                        } catch (Exception|Error e) {
                            Log.e("TileDisplayCache", e.getMessage(), e);
                        }
                    }
                }

                if (!entry.ready) {
                    logTile(index, "missing");
                    ++pendingCount;
                    //
                    // add missing tiles to their parent's pending reference count,
                    // so the parents will be removed when the missing tiles are finally
                    // available
                    //
                    for (int zoom = 0; zoom < 2; zoom++) {
                        index = parentOf(index);
                        TileEntry parent = entries.get(index);
                        if (parent == null) continue;
                        if (!parent.ready) continue;

                        // Only the nearest ready ancestor is counted, since it is the one
                        // released when this tile becomes ready.
                        ++parent.refCount;
                        entry.parentIndex = index;
                        break;
                    }
                }
            }
        }

        // Wakes threads waiting on this object now that there is new work.
        if (!pending.isEmpty()) notifyAll();

        // adjust visibility
        updateVisibility();
    }

    /**
     * test if the given tile is not covered by any overlays of a lower
     * resolution
     */
    boolean isUncovered(TileIndex index) {
        // Tiles more than two levels finer than the range are never shown.
        int levelsUp = index.zoom - currentRange.zoom;
        if (levelsUp > 2) return false;

        int factor = 1 << levelsUp;
        int minX = currentRange.minX * factor;
        // The range is scaled to the tile's zoom: range x 3..4 at one level finer becomes 6..9.
        int maxX = (currentRange.maxX + 1) * factor - 1;
        int minY = currentRange.minY * factor;
        int maxY = (currentRange.maxY + 1) * factor - 1;

        // convert to positive X space for parents
        int maxIndex = (1 << index.zoom);
        int posX = index.tileX;
        int negX = index.tileX - maxIndex;

        // A two-tile margin keeps tiles just outside the view.
        minX -= 2;
        minY -= 2;
        maxX += 2;
        maxY += 2;

        // Both the raw x and x minus one world width are tested, since the range may hold negative
        // x.
        if (!(((posX >= minX && posX <= maxX) || (negX >= minX && negX <= maxX)) &&
                (index.tileY >= minY && index.tileY <= maxY)))
        {
            return false;
        }

        // see if all levels at or above are not ready
        for (int level = 0; level < levelsUp; level++) {
            index = parentOf(index);
            TileEntry entry = entries.get(index);
            if (entry == null) continue;
            if (entry.ready) return false;
        }

        return true;
    }

    private boolean isInRange(TileIndex index) {
        // Only tiles at exactly the range's zoom count as in range.
        if (index.zoom != currentRange.zoom) return false;
        int maxIndex = (1 << index.zoom);
        int posX = index.tileX;
        int negX = index.tileX - maxIndex;

        return (((posX >= currentRange.minX && posX <= currentRange.maxX) ||
                (negX >= currentRange.minX && negX <= currentRange.maxX)) &&
                (index.tileY >= currentRange.minY && index.tileY <= currentRange.maxY));
    }

    private synchronized void updateVisibility() {
        // iterate in increasing zoom order
        Iterator<Map.Entry<TileIndex, TileEntry>> itor = entries.entrySet().iterator();
        while (itor.hasNext()) {
            Map.Entry<TileIndex, TileEntry> mapEntry = itor.next();
            TileIndex index = mapEntry.getKey();
            TileEntry entry = mapEntry.getValue();

            // element to be removed
            boolean remove = true;

            // Entries are kept from two levels coarser to one level finer than the range;
            // everything else is removed.
            if (currentRange != null && index.zoom >= (currentRange.zoom - 2) && index.zoom <= (currentRange.zoom + 1)) {
                remove = false;

                if (index.zoom < currentRange.zoom) {
                    // should be underneath any covered higher zoom tiles
                    if (!entry.ready || entry.refCount == 0) {
                        remove = true;
                    } else {
                        boolean hide = hasReadyAncestor(index);
                        entry.overlay.setVisible(!hide);
                    }
                } else if (index.zoom == currentRange.zoom) {
                    // level at or below. Show if not overlaid
                    // by a better zoom level
                    if (!isUncovered(index)) {
                        remove = true;
                    } else {
                        if (entry.ready) {
                            boolean hide = hasReadyAncestor(index);
                            entry.overlay.setVisible(!hide);
                        }
                    }
                } else {
                    // A finer tile is shown only while nothing ready covers it.
                    if (entry.ready && isUncovered(index) && !hasReadyAncestor(index)) {
                        // this tile is visible and not covered by a parent.
                        // set it faded
                        entry.overlay.setVisible(true);
                    } else {
                        remove = true;
                    }
                }
            } else {
                // remove tiles that are too far away
                remove = true;
            }

            if (remove) {
                entry.removeOverlay();
                itor.remove();
            }
        }
    }

    /**
     * stop the tile requests. No more request will be
     * delivered from the cache, and existing requests will
     * be satisfied
     */
    public synchronized void shutdown() {
        closed = true;

        if (executor != null) {
            // Interrupts running workers and drops queued ones; the null executor stops
            // refreshTiles from starting more.
            executor.shutdownNow();
            executor = null;
        }

        notifyAll();
    }

    /**
     * return the next pending request, or null if there are none;
     * returning null ends the caller's fetch cycle
     */
    public synchronized FetchRequest takeRequest()
    {
        // Indexes that fell out of range are dropped, and the loop keeps looking for a live one.
        while (!closed && !finished)
        {
            if (pending.isEmpty()) break;
            TileIndex index = pending.removeFirst();
            if (!isInRange(index)) continue;
            TileEntry entry = entries.get(index);
            if (entry == null) continue;

            entry.state = TileState.FETCHING;

            return new FetchRequest(product, index);
        }

        // Every worker ends with a null return, so this is the single place the active count goes
        // down.
        --activeFetches;
        return null;
    }

    /**
     * at the end of the data load cycle, re-try failed tiles
     */
    public synchronized void retryFailed()
    {
        refreshPending = false;

        // Failed tiles go back to INIT so the refresh below starts them again.
        for (TileIndex index : entries.keySet())
        {
            TileEntry entry = entries.get(index);
            if (entry.state == TileState.ERROR) entry.state = TileState.INIT;
        }

        if (!finished && !closed) {
            refreshTiles();
        }
    }

    /**
     * called when a tile fetch fails
     */
    public synchronized void onFetchFailed(FetchRequest req)
    {
        logRequest(req, "failed");

        // Reference comparison: results for a previous ProductKey are ignored.
        if (req.productKey != product)
        {
            return;
        }

        TileEntry entry = entries.get(req.index);
        if (entry == null)
        {
            return;
        }
        if (entry.state != TileState.FETCHING)
        {
            return;
        }

        entry.state = TileState.ERROR;

        scheduleRefresh();
    }

    private void scheduleRefresh() {
        // Failures within the 200 ms window are retried in one batch.
        if (!refreshPending) {
            refreshPending = true;
            handler.postDelayed(refreshRunnable, 200);
        }
    }

    /**
     * called when the image is fetches succesfully
     */
    public void onTileFetched(final FetchRequest request, final Bitmap image, final LatLngBounds bounds) {

        // The overlay is added on the handler's thread, not the worker's.
        handler.post(new Runnable() {
            @Override
            public void run() {
                addOverlay(request, image, bounds);
            }
        });
    }

    /**
     * called when a missing tile was forced to exist by the
     * arrival of a better zoomed tile
     */
    private void releaseTile(TileIndex index)
    {
        // release this component
        TileEntry entry = entries.get(index);
        if (entry == null)
        {
            return;
        }

        --entry.refCount;
        // At zero no missing tile needs this ancestor, so it goes and any ready children beneath
        // it are shown.
        if (entry.refCount == 0)
        {
            // this tile has no links. release it now
            entry.removeOverlay();
            entries.remove(index);

            // add sub-tiles if available
            showCoveringTiles(index);
        }
    }

    private void showCoveringTiles(TileIndex index)
    {
        index = childOf(index);

        int xMin = index.tileX;
        int yMin = index.tileY;
        int xMax = xMin + 1;
        int yMax = yMin + 1;

        for (int yChild = yMin; yChild <= yMax; yChild++)
        {
            for (int xChild = xMin; xChild <= xMax; xChild++)
            {
                TileIndex childIndex = new TileIndex(index.zoom, xChild, yChild);
                TileEntry childEntry = entries.get(childIndex);
                if (childEntry != null && childEntry.ready)
                {
                    childEntry.overlay.setVisible(true);
                }
                else if (childIndex.zoom < currentRange.zoom)
                {
                    // Recurses down to the range's zoom, so gaps under a missing child reveal
                    // ready grandchildren.
                    showCoveringTiles(childIndex);
                }
            }
        }
    }

    private boolean hasReadyAncestor(TileIndex index) {
        // Ancestors coarser than two levels below the range are not checked, since
        // updateVisibility removes them.
        int lowest = currentRange.zoom - 2;
        if (lowest < 0) lowest = 0;

        for (int zoom = index.zoom - 1; zoom >= lowest; --zoom) {
            index = parentOf(index);
            TileEntry entry = entries.get(index);
            if (entry == null) continue;
            if (entry.ready) return true;
        }

        return false;
    }

    /**
     * Removes the four tiles one level finer inside this tile, despite the name.
     */
    private void removeParentBlock(TileIndex index) {
        index = childOf(index);

        int yMax = index.tileY + 2;
        int xMax = index.tileX + 2;

        for (int y = index.tileY; y < yMax; ++y) {
            int x = index.tileX;
            for (; x < xMax; ++x) {
                TileIndex parentIndex = new TileIndex(index.zoom, x, y);
                TileEntry parentEntry = entries.get(parentIndex);
                if (parentEntry == null) continue;
                parentEntry.removeOverlay();
                entries.remove(parentIndex);
            }
        }
    }

    private void logRequest(FetchRequest request, String text) {
        logEvent(request.productKey.name, request.index, text);
    }

    private void logTile(TileIndex index, String text) {
        if (product == null) return;
        logEvent(product.name, index, text);
    }

    private void logEvent(String product, TileIndex index, String text) {}

    private synchronized void addOverlay(FetchRequest request, Bitmap image, LatLngBounds bounds)
    {
        if (image == null) {
            logRequest(request, "null bitmap");
            return;
        }

        try {
            logRequest(request, "adding");

            TileIndex index = request.index;

            // A request built for an earlier product is dropped.
            if (request.productKey != product)
            {
                logRequest(request, "wrong product");
                return;
            }

            TileEntry entry = entries.get(index);
            if (entry == null)
            {
                logRequest(request, "no entry");
                return;
            }
            if (entry.state != TileState.FETCHING)
            {
                logRequest(request, "wrong state");
                return;
            }
            // A tile that scrolled out is reset to INIT so it can be fetched again later.
            if (currentRange == null || !isInRange(index))
            {
                logRequest(request, "ignored");
                entry.state = TileState.INIT;
                return;
            }

            entry.state = TileState.PRELOADED;
            // The overlay starts fully transparent; completePreload applies the real opacity.
            GroundOverlay overlay = layer.addGroundOverlay(new GroundOverlayOptions().positionFromBounds(bounds).image(BitmapDescriptorFactory.fromBitmap(image)).zIndex(zIndex).transparency(1.0f));
            // A second result for an entry that already has an overlay discards the new one.
            if (entry.overlay != null) {
                logRequest(request, "spurious");
                overlay.remove();
                return;
            }

            entry.overlay = overlay;

            // apply the opacity in a bit to avoid flashing at visibility setting
            final TileIndex tileIndex = index;
            final Runnable followup = new Runnable() {
                public void run() {
                    completePreload(tileIndex);
                }
            };

            handler.postDelayed(followup, 200);
            logRequest(request, "posting followup");
        }
        finally {
            // The bitmap is recycled on every path after the null check.
            image.recycle();
        }
    }

    private synchronized void completePreload(TileIndex tileIndex) {
        TileEntry entry = entries.get(tileIndex);

        logTile(tileIndex, "followup");

        if (entry == null) {
            logTile(tileIndex, "followup: no entry");
            return;
        }

        if (entry.state != TileState.PRELOADED || entry.overlay == null) {
            logTile(tileIndex, "followup: wrong state");
            return;
        }

        if (currentRange == null || !isInRange(tileIndex)) {
            logTile(tileIndex, "followup: ignored");
            // A tile that left the view while fading in loses its overlay and is set to INIT.
            entry.state = TileState.INIT;
            entry.overlay.remove();
            entry.overlay = null;
            return;
        }

        // hide this tile if a ready tile at a lower zoom level covers it
        boolean hidden = hasReadyAncestor(tileIndex);
        entry.overlay.setVisible(!hidden);

        // set the opacity of the map
        entry.overlay.setTransparency(1.0f - opacity);

        // this tile is now ready
        entry.ready = true;
        entry.state = TileState.READY;
        // pendingCount goes down for each tile that becomes ready.
        --pendingCount;

        // release the lower resolution tile in the parent. Parents are always exterior tiles
        if (entry.parentIndex != null)
        {
            releaseTile(entry.parentIndex);
            entry.parentIndex = null;
        }

        // remove the tiles of the next zoom level that lie within this tile
        removeParentBlock(tileIndex);
    }

    /**
     * set the opacity
     */
    public synchronized void setOpacity(float opacity)
    {
        this.opacity = opacity;

        for (TileEntry entry : entries.values())
        {
            // Tiles still preloading keep full transparency; completePreload applies the current
            // opacity.
            if (entry.state == TileState.READY && entry.overlay != null)
            {
                entry.overlay.setTransparency(1.0f - opacity);
            }
        }
    }

    private static TileIndex parentOf(TileIndex index)
    {
        // Integer division gives the covering tile: (5,7) at zoom 3 has parent (2,3) at zoom 2.
        return new TileIndex(index.zoom - 1, index.tileX/2, index.tileY/2);
    }

    private static TileIndex childOf(TileIndex index)
    {
        // Returns the top-left of the four children; the others are +1 in x and/or y.
        return new TileIndex(index.zoom + 1, index.tileX * 2, index.tileY * 2);
    }
}
