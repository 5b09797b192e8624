package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * TileManager stores tiles in a database each keyed by
 * product, level, x and y
 */
class TileStore
{
    private final TileDatabaseHelper helper;
    private final DatabaseReservationCounter counter;
    private final DatabaseReservationCounter.Reservation reservation;
    private final static String[] IMAGE_COLUMN = { "image" };

    /**
     * build a store with the given context
     */
    public TileStore(Context context)
    {
        helper = new TileDatabaseHelper(context);
        counter = new DatabaseReservationCounter(helper);
        // The store holds its own reservation from the start so the database stays open between
        // requests until releaseReservation.
        reservation = reserve();
    }

    /**
     * make a reservation on the database get it open while work is happening
     */
    public DatabaseReservationCounter.Reservation reserve()
    {
        return counter.reserve();
    }

    /**
     * read a tile from the database
     */
    public byte[] readTile(int product, int level, int x, int y)
    {
        byte[] ret = null;
        SQLiteDatabase db = helper.getReadableDatabase();
        final String where = "product = ? and level = ? and x = ? and y = ?";
        final String[] data = {
                Integer.toString(product),
                Integer.toString(level),
                Integer.toString(x),
                Integer.toString(y)
        };
        Cursor cur = null;
        try
        {
            try
            {
                // The key is unique, so at most one row comes back; an empty result leaves ret
                // null.
                cur = db.query("tiles", IMAGE_COLUMN, where, data, null, null, null);
                if (cur.moveToFirst())
                {
                    ret = cur.getBlob(0);
                }
            }
            finally
            {
                // The cursor is closed even when reading the blob throws; the outer catch then
                // turns any error into null.
                if (cur != null) cur.close();
            }
        }
        catch (Exception e)
        {
            Log.e("TileManager", e.getLocalizedMessage());
            return null;
        }

        return ret;
    }

    /**
     * write a single tile to the database
     */
    public void writeTile(int product, int level, int x, int y, byte[] data)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("product", product);
        values.put("level", level);
        values.put("x", x);
        values.put("y", y);
        values.put("image", data);
        try
        {
            // insertOrThrow fails on a duplicate key; the error is logged and the stored tile is
            // left as it is.
            db.insertOrThrow("tiles", null, values);
        }
        catch (Exception e)
        {
            Log.e("TileManager", e.getLocalizedMessage());
        }
    }

    /**
     * delete all data for the given product
     */
    public void purgeProduct(int product)
    {
        try
        {
            SQLiteDatabase db = helper.getWritableDatabase();
            String where = "product = ?";
            String[] whereArgs = { Integer.toString(product) };
            // Deletes every zoom level and position for the product in one statement.
            db.delete("tiles", where, whereArgs);
        }
        catch (Exception e)
        {
            Log.e("purgeTiles", e.getLocalizedMessage());
        }
    }

    /**
     * get rid of the database reserve. The database will not be
     * actually closed until all the user threads request that
     * their database functionality be shut down
     */
    public void releaseReservation()
    {
        // Only the store's own reservation is dropped; other holders still keep the database open.
        reservation.release();
    }
}
