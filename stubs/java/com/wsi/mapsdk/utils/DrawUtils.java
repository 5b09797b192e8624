// Stand-in for the WSI map SDK (not served; a map renderer): makes a marker icon from a drawable.
package com.wsi.mapsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Size;

import com.weather.pangea.model.overlay.Icon;

public class DrawUtils {

    /** The drawable drawn at size, or at its own size (24 dp when it has none) for null. */
    public static Icon getMarkerIconFromDrawableSized(Context context, int resId, Size size) {
        Drawable drawable = context.getResources().getDrawable(resId, null);
        int fallback = Math.round(24 * context.getResources().getDisplayMetrics().density);
        int width = size != null ? size.getWidth() : drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
        int height = size != null ? size.getHeight() : drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new Icon(bitmap);
    }
}
