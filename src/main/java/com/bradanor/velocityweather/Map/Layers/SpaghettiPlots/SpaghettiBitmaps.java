/*
 * Draws circle marker images and text label images for spaghetti plots and caches them in the
 * shared MediaManager. Each cache key is built from the drawing parameters. The descriptor getters
 * look in the descriptor cache first. Only on a miss do they call the bitmap creators, which look
 * in a separate bitmap cache and redraw when the cached bitmap is missing or recycled. A
 * descriptor and its source bitmap share the same key string, one in each cache.
 */
package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.Locale;

/**
 * Renders and caches the marker and text bitmaps used by spaghetti plots.
 */
class SpaghettiBitmaps {
    // region Descriptors
    static BitmapDescriptor getMarkerDescriptor(final int widthPx, final int heightPx, final int color, final boolean small, final float density) {
        // The key holds size, color and the small flag, e.g. 24, 24, color 0xFFFF0000 and false
        // give Spaghetti_Marker_24x24_-65536_false; density is not part of it.
        final String id = String.format(Locale.US, "Spaghetti_Marker_%dx%d_%d_%b", widthPx, heightPx, color, small);

        BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(id);
        // A bitmap is drawn and wrapped only on a cache miss, so repeated calls with the same
        // parameters share one descriptor.
        if (descriptor == null) {
            final Bitmap bitmap = createMarkerBitmap(widthPx, heightPx, color, small, density);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            MediaManager.getInstance().addBitmapDescriptorToCache(id, descriptor);
        }

        return descriptor;
    }

    static BitmapDescriptor getTextDescriptor(final int widthPx, final int color, final String text) {
        // The full text is part of the key, so each distinct label gets its own cache entry.
        final String id = String.format(Locale.US, "Spaghetti_Text_%d_%d_%s", widthPx, color, text);
        BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(id);
        if (descriptor == null) {
            final Bitmap bitmap = createTextBitmap(widthPx, color, text);
            descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            MediaManager.getInstance().addBitmapDescriptorToCache(id, descriptor);
        }

        return descriptor;
    }
    // endregion

    // region Bitmaps
    static Bitmap createMarkerBitmap(int width, int height, int color, boolean small, float density) {
        String id = String.format(Locale.US, "Spaghetti_Marker_%dx%d_%d_%b", width, height, color, small);

        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(id);
        // A recycled bitmap can no longer be drawn to the map, so it is treated like a miss and
        // drawn again.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // With color 0 nothing is painted, and a fully transparent bitmap of the requested
            // size is still cached and returned.
            if (color != 0) {
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setStyle(Paint.Style.FILL);

                // outer circle:
                p.setColor(0xFFFFFFFF);

                // The stroke is centered on radius height/4. With height 24 and density 2, the
                // stroke spans radius 4 to 8. A small marker's white disc reaches radius 10 and
                // leaves a 2px white ring outside the stroke; otherwise the disc stops at 6 and
                // sits inside the stroke.
                if (!small){
                    // Filled white circle under the stroke
                    canvas.drawCircle(width / 2, height / 2, height / 4, p);
                }
                else {
                    // Larger white circle so a white border shows around the stroke
                    canvas.drawCircle(width / 2, height / 2, height / 4 + 2.0f * density, p);
                }

                // Draw a stroke in the given color
                p.setColor(color);
                p.setStrokeWidth(2.0f * density);
                p.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(width / 2, height / 2, height / 4, p);
            }

            MediaManager.getInstance().addBitmapToCache(id, bitmap);
        }

        return bitmap;
    }


    private static Bitmap createTextBitmap(int widthPx, int color, String text) {
        String id = String.format(Locale.US, "Spaghetti_Text_%d_%d_%s", widthPx, color, text);

        Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(id);
        if (bitmap == null || bitmap.isRecycled()) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The widthPx argument is used as the bitmap height, and the text is sized to 80% of
            // it.
            textPaint.setTextSize(widthPx * .8f);
            textPaint.setColor(color);

            float textWidth = textPaint.measureText(text);
            // The width adds 20% to the measured text: 50px of text gives a 60px bitmap, and
            // drawing at 0.1 of the width leaves 6px on each side.
            int desiredWidth = (int)(1.2f* textWidth);

            bitmap = Bitmap.createBitmap(desiredWidth, widthPx, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The paint still has the default fill style, so this fills the whole bitmap with the
            // given color as the label background.
            canvas.drawRect(new RectF(0, 0, desiredWidth, widthPx), textPaint);

            textPaint.setColor(0xFFFFFFFF);
            // The baseline sits at 80% of the height, which leaves room below it for descenders.
            canvas.drawText(text, 0.1f* desiredWidth, widthPx*.8f, textPaint);

            MediaManager.getInstance().addBitmapToCache(id, bitmap);
        }

        return bitmap;
    }
    // endregion
}
