/*
 * Draws rectangular storm vector markers and round city markers, caching each in MediaManager
 * under a string key built from its inputs. getStormVectorDescriptor looks up a cached descriptor
 * first. On a miss it takes the bitmap from createStormVectorBitmap, which keeps its own bitmap
 * cache under the same key, then wraps and caches the result.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.Locale;

class StormVectorBitmaps {

    static BitmapDescriptor getStormVectorDescriptor(int width, int height, float strokeWidth, int strokeColor, boolean hasWarning) {
        // The key covers size, color and warning flag but not strokeWidth. A later call that
        // differs only in strokeWidth therefore gets the image cached first. For example, 20x20
        // with color 255 and no warning gives StormVector_20x20_255_false.
        String identifier = String.format(Locale.US, "StormVector_%dx%d_%d_%b", width, height, strokeColor, hasWarning);
        BitmapDescriptor bitmapDescriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(identifier);
        if (bitmapDescriptor == null) {
            Bitmap bitmap = createStormVectorBitmap(width, height, strokeWidth, strokeColor, hasWarning);
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            MediaManager.getInstance().addBitmapDescriptorToCache(identifier, bitmapDescriptor);
        }
        return bitmapDescriptor;
    }

    static Bitmap createStormVectorBitmap(int width, int height, float strokeWidth, int strokeColor, boolean hasWarning) {
        String identifier = String.format(Locale.US, "StormVector_%dx%d_%d_%b", width, height, strokeColor, hasWarning);
        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(identifier);
        // A recycled bitmap can no longer be drawn, so it is redrawn and replaces the cache entry.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvasForm = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect rect = new Rect(0, 0, width, height);
            // With a warning, the whole rectangle is filled with strokeColor and strokeWidth is
            // not used.
            if (hasWarning) {
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.FILL);
                canvasForm.drawRect(rect, paint);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvasForm.drawRect(rect, paint);
                // The outline is inset by strokeWidth and drawn 2*strokeWidth wide, centered on
                // that inset edge, so it reaches the bitmap border. For width 20 and strokeWidth
                // 2, the shell runs from 2 to 18 and the stroke covers 0 to 4 and 16 to 20,
                // leaving a white center.
                RectF shell = new RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
                paint.setColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * strokeWidth);
                canvasForm.drawRect(shell, paint);
            }
            MediaManager.getInstance().addBitmapToCache(identifier, bitmap);
        }
        return bitmap;
    }

    static BitmapDescriptor getManualCityDescriptor(int markerSize, int fillColor) {
        String identifier = String.format(Locale.US,"ManualStormVectorCity_%d_%d", markerSize, fillColor);
        BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(identifier);
        if (descriptor == null) {
            // The bitmap is twice markerSize on each side and the circle of radius markerSize sits
            // at its center, touching all four edges; markerSize 8 gives a 16x16 image.
            Bitmap bitmap = Bitmap.createBitmap(markerSize * 2, markerSize * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle((float)markerSize, (float)markerSize, (float)markerSize, paint);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            // The bitmap is not recycled, because the cached descriptor keeps a reference to it.
            MediaManager.getInstance().addBitmapDescriptorToCache(identifier, descriptor);
        }
        return descriptor;
    }
}
