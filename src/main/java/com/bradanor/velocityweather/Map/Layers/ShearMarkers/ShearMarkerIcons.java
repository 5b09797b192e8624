/*
 * Supplies the upper and lower shear marker icons, loaded through MediaManager at a pixel size
 * computed from density and zoom. zoomIconSize is also used by ShearMarkersLayer to detect when
 * icons need rebuilding.
 */
package com.bradanor.velocityweather.Map.Layers.ShearMarkers;

import android.content.Context;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;

class ShearMarkerIcons {

    static BitmapDescriptor createUpperIcon(Context context, float zoom){
        int imageId = Resources.getSheerMarkerUpperImageId();
        float density = context.getResources().getDisplayMetrics().density;
        int size = ShearMarkerIcons.zoomIconSize(density, zoom);
        return MediaManager.getInstance().getBitmapDescriptor(context, imageId, size);
    }

    static BitmapDescriptor createLowerIcon(Context context, float zoom){
        int imageId = Resources.getSheerMarkerLowerImageId();
        float density = context.getResources().getDisplayMetrics().density;
        int size = ShearMarkerIcons.zoomIconSize(density, zoom);
        return MediaManager.getInstance().getBitmapDescriptor(context, imageId, size);
    }

    /**
     * Each branch returns 30 × density, so at density 3 any zoom gives 90 px. A caller comparing
     * sizes across zooms therefore always sees the same value.
     */
    static int zoomIconSize(float density, float zoom) {
        if (zoom < 4) {
            return (int)(30 * density);
        }
        if (zoom < 5) {
            return (int)(30 * density);
        }
        if (zoom < 6) {
            return (int)(30 * density);
        }
        return (int)(30 * density);
    }
}
