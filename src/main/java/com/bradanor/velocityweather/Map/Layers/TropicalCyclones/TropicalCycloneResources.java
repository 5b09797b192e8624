/*
 * Supplies marker images for tropical cyclone points. History points are drawn in code as a filled
 * circle and cached through MediaManager under a key built from size and color. Base and fan
 * images are picked from the classification text and loaded through MediaManager. The descriptor
 * methods use the same image ids, and the history descriptor builds on the history bitmap method,
 * so both caches share one key format.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.Locale;

public class TropicalCycloneResources {

    public static Bitmap getHistoryPointBitmap(int width, int height, int color){
        // For example, width 40, height 40 and color -65536 give "Tropical_History_40x40_-65536",
        // so each size and color pair is cached separately.
        String key = String.format(Locale.US, "Tropical_History_%dx%d_%d", width, height, color);
        Bitmap cachedImage = MediaManager.getInstance().getBitmapFromCache(key);
        // A recycled bitmap can no longer be drawn, so it is rebuilt and cached again as if it
        // were missing.
        if (cachedImage == null || cachedImage.isRecycled()) {
            cachedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cachedImage);
            Paint pntFill = new Paint(Paint.ANTI_ALIAS_FLAG);
            pntFill.setColor(color);
            pntFill.setStrokeWidth(0);
            // Draw the marker circle
            canvas.drawCircle(width / 2, height / 2, width / 4, pntFill);
            // add Bitmap to cache
            MediaManager.getInstance().addBitmapToCache(key, cachedImage);
        }
        return cachedImage;
    }

    public static Bitmap getBasePointBitmap(Context context, String text, int resourceId) {
        // A null classification text falls back to "td" before the image id lookup.
        if (text == null) {
            text = "td";
        }
        int baseImageId = Resources.getTropicalBaseImageId(text);
        return MediaManager.getInstance().getBitmap(context, baseImageId, resourceId);
    }

    public static Bitmap getFanPointBitmap(Context context, String text, int resourceId) {
        if (text == null) {
            text = "td";
        }
        int fanImageId = Resources.getTropicalFanImageId(text);
        return MediaManager.getInstance().getBitmap(context, fanImageId, resourceId);
    }

    public static BitmapDescriptor getHistoryPointBitmapDescriptor(int width, int height, int color){
        String key = String.format(Locale.US, "Tropical_History_%dx%d_%d", width, height, color);
        BitmapDescriptor cachedImage = MediaManager.getInstance().getBitmapDescriptorFromCache(key);
        // Only null is checked here, so a cached descriptor is reused without rebuilding.
        if (cachedImage == null) {
            cachedImage = BitmapDescriptorFactory.fromBitmap(getHistoryPointBitmap(width, height, color));
            MediaManager.getInstance().addBitmapDescriptorToCache(key, cachedImage);
        }
        return cachedImage;
    }

    public static BitmapDescriptor getBasePointBitmapDescriptor(Context context, String text, int resourceId) {
        if (text == null) {
            text = "td";
        }
        int baseImageId = Resources.getTropicalBaseImageId(text);
        return MediaManager.getInstance().getBitmapDescriptor(context, baseImageId, resourceId);
    }

    public static BitmapDescriptor getFanPointBitmapDescriptor(Context context, String text, int resourceId) {
        if (text == null) {
            text = "td";
        }
        int fanImageId = Resources.getTropicalFanImageId(text);
        return MediaManager.getInstance().getBitmapDescriptor(context, fanImageId, resourceId);
    }

}
