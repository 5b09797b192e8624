/*
 * Builds the pin marker icon from a drawable, sized in density-independent pixels through the
 * shared MediaManager.
 */
package com.bradanor.velocityweather.Map.Layers.MetarPin;

import android.content.Context;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * @hide
 */
class MetarPinIcons {

    static BitmapDescriptor createPinIcon(Context context) {
        int imageId = R.drawable.marker_icon;
        float scale = context.getResources().getDisplayMetrics().density;
        // 35 dp becomes pixels by the screen density, then truncates: a density of 3.0 gives 105
        // px.
        int bitmapSize = (int)(35*scale);
        return MediaManager.getInstance().getBitmapDescriptor(context, imageId, bitmapSize);
    }
}
