/*
 * Builds the two lightning-strike marker icons, one for positive and one for negative strikes,
 * each sized in density-independent pixels and fetched through the shared MediaManager.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import android.content.Context;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * @hide
 */
class LightningStrikeIcons {
    static BitmapDescriptor createPositiveIcon(Context context) {
        int imageId = Resources.getPositiveLightningStrikeImageId();
        float scale = context.getResources().getDisplayMetrics().density;
        // 15 dp becomes pixels by the screen density, then truncates: a density of 2.0 gives 30
        // px.
        int bitmapSize = (int)(15*scale);
        return MediaManager.getInstance().getBitmapDescriptor(context, imageId, bitmapSize);
    }

    static BitmapDescriptor createNegativeIcon(Context context) {
        int imageId = Resources.getNegativeLightningStrikeImageId();
        float scale = context.getResources().getDisplayMetrics().density;
        int bitmapSize = (int)(15*scale);
        return MediaManager.getInstance().getBitmapDescriptor(context, imageId, bitmapSize);
    }
}
