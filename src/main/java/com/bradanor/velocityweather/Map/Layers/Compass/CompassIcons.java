package com.bradanor.velocityweather.Map.Layers.Compass;

import android.content.Context;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.google.android.gms.maps.model.BitmapDescriptor;

class CompassIcons
{
    /**
     * Gets the default compass icon that represents this CompassLayer.
     *
     * @return The icon at the default resolution.
     */
    static BitmapDescriptor getCompassIcon(final Context context)
    {
        final int imageId = Resources.getCompassImageId();
        // The 92 dp icon is converted to pixels, so a density of 2.0 gives a width of 184 px.
        final int width = (int) (92 * context.getResources().getDisplayMetrics().density);
        return MediaManager.getInstance()
                .getBitmapDescriptor(context, imageId, width);
    }

    /**
     * Gets the location following icon for this CompassLayer.
     *
     * @return The location following icon at the default resolution.
     */
    static BitmapDescriptor getFollowIcon(final Context context)
    {
        final int imageId = Resources.getFollowImageId();
        // The follow icon is 21 dp wide, 42 px at a density of 2.0, and much smaller than the
        // compass icon.
        final int width = (int) (21 * context.getResources().getDisplayMetrics().density);
        return MediaManager.getInstance()
                .getBitmapDescriptor(context, imageId, width);
    }
}
