/*
 * Builds buoy marker images: a small plain buoy for one buoy, or a larger buoy combined with a
 * bitmap of the cluster count, both sized in density-independent units and returned as map marker
 * descriptors.
 */
package com.bradanor.velocityweather.Map.Layers.Buoys;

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

class BuoyIcons {

    static BitmapDescriptor createMarkerIcon(Context context, int count) {
        Bitmap bmp = createBuoyBitmap(context, count);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bmp);
        bmp.recycle();
        return descriptor;
    }

    static Bitmap createBuoyBitmap(Context context, int count) {

        int image = Resources.getBuoyImageId();

        float density = context.getResources().getDisplayMetrics().density;

        // Sizes scale with screen density, so at density 2 a cluster image is 80 pixels and a
        // single buoy is 50.
        if (count > 1) {
            Bitmap baseImage = MediaManager.getInstance().getBitmap(context, image, (int) (40 * density));
            Bitmap countImage = createCountBitmap(baseImage.getWidth(), baseImage.getHeight(), count);

            Bitmap combinedBitmap = BitmapHelper.overlayBitmaps(countImage, baseImage);

            countImage.recycle();

            return combinedBitmap;
        } else {
            return MediaManager.getInstance().getBitmap(context, image, (int) (25 * density));
        }
    }

    private static Bitmap createCountBitmap(int width, int height, int count) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text size is a quarter of the larger side, so an 80 by 80 base gives 20-pixel text.
        paint.setTextSize((width > height) ? width / 4 : height / 4);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        // The count bitmap is a quarter taller than the base and the text baseline sits on its
        // bottom edge. An 80-pixel base gives a bitmap 100 pixels tall.
        int bitmapHeight = (int) (height * 1.25f);
        Bitmap bitmap = Bitmap.createBitmap(width, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        paint.setColor(Color.BLACK);

        float textWidth = paint.measureText(Integer.toString(count));
        // Subtracting half the measured text width centres the number horizontally.
        canvas.drawText(Integer.toString(count), width / 2 - textWidth / 2, bitmapHeight, paint);
        return bitmap;
    }
}
