package com.bradanor.velocityweather.Utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public final class BitmapHelper {

    private BitmapHelper() { }

    /**
     * A width x height bitmap filled with color.
     */
    @NonNull
    public static Bitmap createBitmap(int width, int height, @ColorInt int color) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * A new bitmap the size of the larger of the two, the base drawn first and the overlay centred
     * over it.
     */
    @NonNull
    public static Bitmap overlayBitmaps(@NonNull Bitmap overlay, @NonNull Bitmap base) {
        int width = Math.max(overlay.getWidth(), base.getWidth());
        int height = Math.max(overlay.getHeight(), base.getHeight());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, (width - base.getWidth()) / 2f, (height - base.getHeight()) / 2f, null);
        canvas.drawBitmap(overlay, (width - overlay.getWidth()) / 2f, (height - overlay.getHeight()) / 2f, null);
        return result;
    }
}
