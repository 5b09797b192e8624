package com.calvabex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The products a login returned ({"product_code", "expire_date", ...}), which say what the user
 * is subscribed to.
 */
public class ProductsTable {

    public static final String PRODUCTS_TABLE = "products";
    private static final String KEY_PRODUCT_CODE = "product_code";
    private static final String KEY_EXPIRE_DATE = "expire_date";

    private final List<String> productCodes = new ArrayList<>();

    void createProductsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PRODUCTS_TABLE
                + " (product_code TEXT PRIMARY KEY, expire_date TEXT)");
    }

    /** Replaces the stored products with the given ones. */
    public void addProducts(JSONArray products) {
        SQLiteDatabase db = Database.getDB();
        db.beginTransaction();
        try {
            db.delete(PRODUCTS_TABLE, null, null);
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put(KEY_PRODUCT_CODE, product.getString(KEY_PRODUCT_CODE));
                values.put(KEY_EXPIRE_DATE, product.optString(KEY_EXPIRE_DATE));
                db.insertWithOnConflict(PRODUCTS_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /** Reads the stored products that have not expired. */
    public void readProductList() {
        productCodes.clear();
        try (Cursor cursor = Database.getDB().query(PRODUCTS_TABLE, new String[] {KEY_PRODUCT_CODE, KEY_EXPIRE_DATE},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (!isExpired(cursor.getString(1))) {
                    productCodes.add(cursor.getString(0));
                }
            }
        }
    }

    /** An expire_date (epoch milliseconds) that has passed; a product without one does not expire. */
    private static boolean isExpired(String expireDate) {
        try {
            return Long.parseLong(expireDate) < System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Answers from the list that readProductList last read. */
    public boolean isSubscribedProduct(String productCode) {
        return productCodes.contains(productCode);
    }
}
