/*
 * Builds the map marker icon for a favorite place from a pin drawable, scaled to 35
 * density-independent pixels through MediaManager.
 */
package com.bradanor.velocityweather.Map.Layers.FavoritePlaces;

import android.content.Context;
import android.content.res.Resources;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.R;
import com.google.android.gms.maps.model.BitmapDescriptor;

/**
 * The type Favorite place icon.
 */
class FavoritePlaceIcon {
    /**
     * Gets icon.
     *
     * @param aContext the context
     * @return the icon
     */
    static BitmapDescriptor getIcon(Context aContext) {
        int lResourceId = R.drawable.wm_pin_favorite_place;
        Resources lResource = aContext.getResources();
        // Density 2.0 gives 70 pixels. The cast truncates, so density 1.5 gives 52 rather than
        // 52.5.
        int lSize = (int) (35.0F * lResource.getDisplayMetrics().density);

        return MediaManager.getInstance().getBitmapDescriptor(aContext, lResourceId, lSize);
    }
}
