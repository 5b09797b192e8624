/*
 * Builds the point query pin marker icon by scaling a fixed 35dp size to pixels with the display
 * density, then loading the pin drawable at that size.
 */
package com.bradanor.velocityweather.Map.Layers.PointQuery;

import android.content.Context;
import android.util.DisplayMetrics;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.model.BitmapDescriptor;

class PointQueryPinIcon
{
    // The pin is 35dp in size
    static BitmapDescriptor createPinIcon(Context context)
    {
        int pinResId = R.drawable.wm_pin_point_query;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // At density 2.0 this gives 70 pixels; the cast truncates, so density 1.5 gives 52.5,
        // stored as 52.
        int pinSize = (int) (35 * metrics.density);
        return MediaManager.getInstance().getBitmapDescriptor(context, pinResId, pinSize);
    }
}
