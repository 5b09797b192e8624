package com.bradanor.velocityweather.Map.Layers.Earthquakes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradanor.velocityweather.Core.MediaManager;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

class EarthquakeIcons
{
    /**
     * Manage the loading and cache retrieval of marker images. Will load the images from the cache by
     * integer magnitude level (at least 1).
     *
     * @param magnitude the magnitude of the earthquake
     * @return the icon to draw on the map
     */
    static BitmapDescriptor getMarkerIcon(final Context context, double magnitude)
    {
        // Magnitudes below 1 use the level-1 icon; the cache key uses the integer level, so 3.2
        // maps to "Earthquake_3".
        int imageMagnitude = (int) (magnitude < 1 ? 1 : magnitude);

        final String key = "Earthquake_" + imageMagnitude;

        BitmapDescriptor descriptor = MediaManager.getInstance()
                .getBitmapDescriptorFromCache(key);

        if (descriptor == null)
        {
            // The raw magnitude is passed on, and createMarkerBitmap clamps and truncates it the
            // same way, so its key matches this one.
            descriptor = BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(context, magnitude));

            MediaManager.getInstance()
                    .addBitmapDescriptorToCache(key, descriptor);
        }

        return descriptor;
    }

    /**
     * Creates a Bitmap image that represents an earthquake of a specific magnitude.
     * This uses the Context you pass to determine the screen pixel density. If the
     * image has been created before it by default will be retrieved from the cache.
     *
     * @param context   This context is used to determine screen density.
     * @param magnitude the magnitude of the earthquake
     * @return The Bitmap used for the earthquake marker on the map.
     */
    static Bitmap createMarkerBitmap(final Context context, final double magnitude)
    {
        int imageMagnitude = (int) (magnitude < 1 ? 1 : magnitude);

        // The key for the bitmap will be used to lookup the Bitmap from the cache.
        final String key = "Earthquake_" + imageMagnitude;

        // The bitmap size grows with the magnitude level and screen density.
        final float density = context.getResources().getDisplayMetrics().density;
        // The side grows with the level: level 3 at density 2.0 is 60 px, and the largest ring has
        // radius 5*3*2 = 30 px, which fits the bitmap exactly.
        final int dimension = (int) (imageMagnitude * 10 * density);

        // Reuse a cached bitmap if one is available.
        Bitmap bitmap = MediaManager.getInstance()
                .getBitmapFromCache(key);
        // A recycled bitmap cannot be drawn or wrapped, so it is drawn again and the cache entry
        // replaced.
        if (bitmap == null || bitmap.isRecycled())
        {
            // Draw concentric circles, one per magnitude level.
            bitmap = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Draw the earthquake image and save it to cache so we can access it again quickly.
            final int drawColor = imageMagnitude > 4 ? Color.parseColor("#490303") : Color.parseColor("#034912");
            paint.setColor(drawColor);
            paint.setStyle(Paint.Style.FILL);
            // Setting the alpha after the colour overrides its alpha to 50%, so the overlapping
            // rings get darker towards the centre.
            paint.setAlpha(128);

            for (int offset = 1; offset <= imageMagnitude; offset++)
            {
                // All rings share one centre, and the smallest is drawn last over the others,
                // which is what makes the middle darker.
                canvas.drawCircle(dimension / 2, dimension / 2, 5 * offset * density, paint);
            }

            MediaManager.getInstance()
                    .addBitmapToCache(key, bitmap);
        }

        return bitmap;
    }
}
