/*
 * Draws a sensor marker icon: a dark pill-shaped background, a weather-condition image at its left
 * end, and the temperature text to the right of it. createDescriptor sizes and draws a bitmap,
 * wraps it as a map descriptor, then recycles the bitmap. The width is measured in
 * createBadgeBitmap with the same text size (0.7 × height) that drawBadge later uses, so the text
 * fits the bitmap. drawBadge reads its size back from the canvas.
 */
package com.bradanor.velocityweather.Map.Layers.Sensors.Basic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Units;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

final class ConditionBadgeRenderer {

    static BitmapDescriptor createDescriptor(Context context, Condition condition, float scale) {
        Bitmap bitmap = createBadgeBitmap(context, condition, scale);
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        bitmap.recycle();

        return descriptor;
    }

    private static Bitmap createBadgeBitmap(Context context, Condition condition, float scale) {
        // Worked example at scale 2: height is 50 px, text size 35, and the base width is 70 px
        // plus the measured temperature width.
        int height = (int)(25 * scale);

        // Create paint object in order to calculate required width of bitmap.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(0.7f * height);

        // The base width covers the height-wide image square, its margin and some padding. With no
        // temperature, the badge is just this base width.
        int width = (int)(35 * scale);
        if (condition.temperature != null) {
            String tempText = condition.temperature.getDescription(Units.Celsius, Units.Fahrenheit);
            // The float text width is added to an int, so the compound assignment truncates the
            // sum.
            width += paint.measureText(tempText);
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawBadge(context, canvas, condition, scale);

        return bitmap;
    }

    private static void drawBadge(Context context, Canvas canvas, Condition condition, float scale) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        RectF rect = new RectF(0, 0, width, height);
        // Translucent black fill for the background.
        paint.setColor(Color.parseColor("#b0000000"));
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(rect, 0.5f * height, 0.5f * height, paint);

        MediaManager manager = MediaManager.getInstance();
        // The image is chosen by weather code and daylight. When it is null, the badge shows only
        // the background and text.
        Bitmap conditionImage = manager.getBitmap(context, Resources.getConditionImageId(condition.weatherCodeValue, condition.daylight));
        if (conditionImage != null) {
            int imageLeftMargin = (int)(3 * scale);
            Rect source = null;
            // The destination is a height × height square after the left margin. A null source
            // draws the whole image scaled into that square.
            Rect destination = new Rect(imageLeftMargin, 0, height + imageLeftMargin, height);
            canvas.drawBitmap(conditionImage, source, destination, null);
        }

        paint.setColor(Color.WHITE);
        if (condition.temperature != null) {
            paint.setTextSize(0.7f * height);

            int tempLeftMargin = (int)(3 * scale);
            // The text starts right after the image square plus a margin, and its baseline is at
            // three quarters of the height.
            int xPos = height + tempLeftMargin;
            float yPos = height * 0.75f;
            canvas.drawText(condition.temperature.getDescription(Units.Celsius, Units.Fahrenheit), xPos, yPos, paint);
        }
    }
}
