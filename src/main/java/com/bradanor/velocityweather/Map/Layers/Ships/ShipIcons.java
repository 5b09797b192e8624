/*
 * Builds ship marker icons. A count of 1 gives the ship image at 25 dp. A larger count gives the
 * image at 40 dp with the count drawn in black bold text below it, merged by BitmapHelper.
 * createIcon wraps the bitmap as a map descriptor and then recycles it.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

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

class ShipIcons {

    static BitmapDescriptor createIcon(Context context, int count) {
        Bitmap bitmap = createIconBitmap(context, count);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        bitmap.recycle();
        return descriptor;
    }

    static Bitmap createIconBitmap(Context context, int count) {
        int imageId = Resources.getShipImageId();
        float density = context.getResources().getDisplayMetrics().density;
        // Worked example: at density 3 a cluster image is requested at 120 px, while a single ship
        // is requested at 75 px.
        if(count > 1) {
            Bitmap bitmap = MediaManager.getInstance().getBitmap(context, imageId, (int)(40 * density));
            // The badge bitmap matches the image width but is a quarter taller, leaving room for
            // the text.
            Bitmap countDrawMarker = drawCountBadge(bitmap.getWidth(), bitmap.getHeight(), count);
            Bitmap result = BitmapHelper.overlayBitmaps(countDrawMarker, bitmap);
            // The badge bitmap is not used after the overlay.
            countDrawMarker.recycle();
            return result;
        }
        return MediaManager.getInstance().getBitmap(context, imageId, (int)(25 * density));
    }

    private static Bitmap drawCountBadge(int width, int height, int count){
        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text size is a quarter of the larger side, by integer division: 120×120 gives 30.
        paintText.setTextSize(width > height ? width / 4 : height / 4);
        paintText.setTypeface(Typeface.DEFAULT_BOLD);

        // For a height of 120, the bitmap is 150 px tall.
        int heightWithText = (int) (height * 1.25f);

        Bitmap dstBitmap = Bitmap.createBitmap(width, heightWithText, Bitmap.Config.ARGB_8888);
        Canvas cs = new Canvas(dstBitmap);
        paintText.setColor(Color.BLACK);

        float txtWidth = paintText.measureText(Integer.toString(count));
        // The x value centres the text horizontally. The baseline sits on the bottom edge, inside
        // the added strip.
        cs.drawText(Integer.toString(count), width / 2 - txtWidth / 2, heightWithText, paintText);
        return dstBitmap;
    }

}
