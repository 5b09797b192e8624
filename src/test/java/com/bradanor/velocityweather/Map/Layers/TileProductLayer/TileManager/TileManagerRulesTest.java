package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the tile layer rests on: TMS tile maths, which tiles count as in view, and the tile database's reservations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TileManagerRulesTest {

    @Test
    public void tileMathsCountsRowsUpFromTheSouthAndRoundTrips() {
        // Norman at zoom 4: column 3 of 16 (from -180), row 9 of 16 counted from the south.
        GlobalMercator.Point p = GlobalMercator.latLonToPixel(35.22, -97.44, 4);
        assertEquals(3, (int) p.x);
        assertEquals(9, (int) p.y);
        GlobalMercator.LatLon back = GlobalMercator.pixelToLatLon(p.x, p.y, 4);
        assertEquals(35.22, back.lat, 1e-9);
        assertEquals(-97.44, back.lon, 1e-9);
        // A tile's corners: (x, y) is its south-west, (x+1, y+1) its north-east.
        assertEquals(0, GlobalMercator.pixelToLatLon(1, 1, 1).lat, 1e-9);
        assertEquals(85.0511, GlobalMercator.pixelToLatLon(1, 2, 1).lat, 1e-4);
        assertTrue(new TileIndex(3, 1, 9).compareToTile(new TileIndex(4, 0, 0)) < 0);
        assertEquals(new TileIndex(2, 1, 2), new TileIndex(2, 1, 2));
    }

    @Test
    public void finerTilesCountAsInViewOnlyInsideTheScaledRangeAndItsMargin() {
        TileDisplayCache cache = new TileDisplayCache(null, null, 0);
        cache.shutdown();
        cache.setProduct(new ProductKey(1, 1, "RADT"), 1, 0);
        cache.setRange(new TileRange(2, 4, 3, 5, 3));

        // One level finer the range is x 4..7, y 8..11, plus two tiles each side.
        assertTrue(cache.isUncovered(new TileIndex(4, 4, 8)));
        assertTrue(cache.isUncovered(new TileIndex(4, 9, 6)));
        assertFalse(cache.isUncovered(new TileIndex(4, 4, 5)));
        assertFalse(cache.isUncovered(new TileIndex(4, 10, 8)));
        // More than two levels finer is never shown.
        assertFalse(cache.isUncovered(new TileIndex(6, 16, 32)));
    }

    @Test
    public void theDatabaseClosesWhenTheLastReservationIsReleasedAndRefusesNewOnes() {
        TileDatabaseHelper helper = new TileDatabaseHelper(RuntimeEnvironment.getApplication());
        DatabaseReservationCounter counter = new DatabaseReservationCounter(helper);
        DatabaseReservationCounter.Reservation store = counter.reserve();
        DatabaseReservationCounter.Reservation fetch = counter.reserve();
        assertTrue(helper.getReadableDatabase().isOpen());

        store.release();
        store.release();
        // A second release of the same reservation does not count: the fetch still holds it open.
        DatabaseReservationCounter.Reservation query = counter.reserve();
        assertNotNull(query);
        fetch.release();
        query.release();
        assertNull(counter.reserve());
    }

    @Test
    public void tilesAreStoredPerProductAndPurgedByProduct() {
        TileStore store = new TileStore(RuntimeEnvironment.getApplication());
        store.writeTile(1, 4, 3, 9, new byte[]{1});
        store.writeTile(2, 4, 3, 9, new byte[]{2});
        store.writeTile(1, 4, 3, 9, new byte[]{3});
        assertEquals(1, store.readTile(1, 4, 3, 9)[0]);
        assertEquals(2, store.readTile(2, 4, 3, 9)[0]);
        assertNull(store.readTile(1, 4, 9, 3));

        store.purgeProduct(1);
        assertNull(store.readTile(1, 4, 3, 9));
        assertNotNull(store.readTile(2, 4, 3, 9));
        store.releaseReservation();
        assertNull(store.reserve());
    }
}
