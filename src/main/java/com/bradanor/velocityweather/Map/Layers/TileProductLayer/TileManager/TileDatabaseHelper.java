/*
 * Creates and upgrades the local SQLite tile cache: a tiles table of image blobs keyed uniquely by
 * product, level, x and y, plus a meta table seeded with one revision row. Any version change
 * drops both tables and rebuilds them empty, so cached tiles are discarded rather than migrated.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * opens the tile database
 */
class TileDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Raising this value makes existing databases go through onUpgrade, which wipes every cached
     * tile.
     */
    private final static int DATABASE_VERSION = 5;

    TileDatabaseHelper(Context context) {
        super(context, "tilecache.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The unique constraint makes a second insert for the same product, level, x and y
            // fail.
            db.execSQL("create table tiles (_id integer primary key autoincrement, product integer not null,  level integer not null, x integer not null, y integer not null, image blob, unique (product, level, x, y))");
            createMetaTable(db);
        } catch (Exception e) {
            Log.e("onCreate", e.getLocalizedMessage());
        }
    }

    // create the meta table with a single row at revision 0
    private void createMetaTable(SQLiteDatabase db) {
        db.execSQL("create table meta (_id integer primary key, revision integer not null)");

        ContentValues values = new ContentValues();
        values.put("_id", 0);
        values.put("revision", 0);

        db.insert("meta", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          int oldVersion, int newVersion) {
        // drop all cached data and recreate the tables
        db.execSQL("drop table if exists tiles");
        db.execSQL("drop table if exists meta");
        // Reusing onCreate gives upgraded and fresh databases the same schema, including the meta
        // row at revision 0.
        onCreate(db);
    }
}
