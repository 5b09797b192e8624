/*
 * Keeps one shared SQLite helper for the app, and initDatabase must run before any getDB call. On
 * first open it creates the content and products tables, then notifies the registered listener. A
 * version bump drops the tables and rebuilds them through the same path.
 */
package com.calvabex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the app's SQLite database: the feed content tables and the products table. The change
 * listener hears when the schema is made or replaced, so cached feed state can be reset.
 */
public class Database extends SQLiteOpenHelper {

    public interface DatabaseChangeListener {
        void onDatabaseChanged();
    }

    private static final String DB_NAME = "calvabex.db";
    private static final int DB_VERSION = 1;

    private static Database instance;
    private static DatabaseChangeListener changeListener;

    private Database(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized void initDatabase(Context context) {
        // Uses the application context so the helper, which lives for the whole process, holds no
        // activity.
        instance = new Database(context.getApplicationContext());
    }

    public static SQLiteDatabase getDB() {
        return instance.getWritableDatabase();
    }

    public static void setDatabaseChangeListener(DatabaseChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new ContentTable().createContentTable(db);
        new ProductsTable().createProductsTable(db);
        // The listener is optional, and it fires only after both tables exist.
        if (changeListener != null) {
            changeListener.onDatabaseChanged();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All three tables are dropped, saved content included, so an upgrade discards stored data
        // before onCreate rebuilds the tables and notifies the listener.
        db.execSQL("DROP TABLE IF EXISTS " + new ContentTable().CONTENT_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + ContentTable.SAVED_CONTENT_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + ProductsTable.PRODUCTS_TABLE);
        onCreate(db);
    }
}
