/*
 * Draws marker images for storm reports. One report gets the image for its type at 28 dp. A group
 * gets a 30 dp blue stacked-circle background, cached per pixel size, with its count overlaid in
 * white bold text. createMarkerIcon wraps the result as a map BitmapDescriptor and recycles the
 * bitmap afterwards.
 */
package com.bradanor.velocityweather.Map.Layers.LSR;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Utilities.BitmapHelper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.Locale;

class LSRMarkerIcons {
    static BitmapDescriptor createMarkerIcon(Context context, String aType, int aCount) {
        Bitmap bitmap = createMarkerBitmap(context, aType, aCount);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        bitmap.recycle();
        return descriptor;
    }

    static Bitmap createMarkerBitmap(Context aContext, String aType, int aCount) {
        float density = aContext.getResources().getDisplayMetrics().density;

        // Counts of 1 or less, including 0, take the single-report branch and use aType.
        if (aCount > 1) {
            int mapMarkerSize = (int) (30.0f * density);
            int textSize = (int) (12.0f * density);

            //	Retrieve the background for the marker from the cache or create it if it isn't in the cache.
            String key = String.format(Locale.US, "LSR_Marker_Background_%d", mapMarkerSize);
            // The pixel size is part of the key, so backgrounds for different densities are cached
            // separately; at density 2.0 the key ends in 60.
            Bitmap markerBackground = MediaManager.getInstance().getBitmapFromCache(key);

            if (markerBackground == null || markerBackground.isRecycled()) {
                markerBackground = drawMarkerBackground(mapMarkerSize, density);

                MediaManager.getInstance().addBitmapToCache(key, markerBackground);
            }

            // Draw the text on top of the marker
            Bitmap markerBitmap = drawCountText(mapMarkerSize, textSize, density, aCount);
            Bitmap result = BitmapHelper.overlayBitmaps(markerBackground, markerBitmap);

            // The text layer is no longer needed once it has been merged into the result.
            markerBitmap.recycle();

            return result;
        } else {
            int resId = Resources.getLSRMapImageId(aType);
            // A single report uses the image for its type
            return MediaManager.getInstance().getBitmap(aContext, resId, (int) (28.0f * density));
        }
    }

    private static Bitmap drawCountText(int aSize, float aTextSize, float aDimen, int aCount) {
        Bitmap mapMarkerBitmap;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(aTextSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        mapMarkerBitmap = Bitmap.createBitmap(aSize, aSize, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mapMarkerBitmap);
        paint.setColor(Color.WHITE);

        String currentCount;
        // Counts of 100 and above are shown as >99 so the text fits the marker.
        if (aCount < 100) currentCount = Integer.toString(aCount);
        else currentCount = ">99";

        float textWidth = paint.measureText(currentCount);
        // The text is centred horizontally using its measured width. Its baseline sits half the
        // text size below centre, raised by 2 dp; at density 2.0 (60 px marker, 24 px text) the
        // baseline is at 30 + 12 - 4 = 38.
        canvas.drawText(currentCount, (aSize / 2) - (textWidth / 2), (aSize / 2) + (aTextSize / 2) - (2 * aDimen), paint);

        return mapMarkerBitmap;
    }

    private static Bitmap drawMarkerBackground(int aSize, float aDimen) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(aDimen);

        float innerRadiusOffsetMultiplier = 3.0f;
        Bitmap markerBitmap = Bitmap.createBitmap(aSize, aSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markerBitmap);

        // Three circles are drawn from i = 2 down to 0, each shifted left and down by 2i dp and
        // shrunk by i dp, so the front circle is drawn last. At density 2.0 the centres are (22,
        // 38), (26, 34) and (30, 30), with radii 20, 22 and 24.
        for (int i = 2; i >= 0; --i) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0, 158, 255));
            canvas.drawCircle((aSize / 2) - (2 * i * aDimen), (aSize / 2) + (2 * i * aDimen), (aSize / 2) - ((innerRadiusOffsetMultiplier + i) * aDimen), paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            // The white outline uses the 1 dp stroke width set above and separates each circle
            // from the one behind it.
            canvas.drawCircle((aSize / 2) - (2 * i * aDimen), (aSize / 2) + (2 * i * aDimen), (aSize / 2) - ((innerRadiusOffsetMultiplier + i) * aDimen), paint);
        }

        return markerBitmap;
    }
}
