package com.bradanor.velocityweather.Map;

import android.graphics.Point;
import android.graphics.Rect;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A layer that can take part in the map's animation: WeatherMap asks each one for its animation
 * when the animation starts.
 */
public abstract class AnimationLayer extends Layer {
    private static final int TILE_SIZE = 256;

    protected boolean animated;
    /**
     * The step between frames, in minutes.
     */
    protected float timestep;

    /**
     * @return the layer's animation, or null when the layer is not animated
     */
    @Nullable
    public abstract Animation getAnimation();

    /**
     * The visible region widened to whole 256-pixel tiles of the camera's zoom, so that a frame's
     * pixels line up with the tiles'; its image size is its size in those pixels. For example, at
     * zoom 4 a view from tile pixel x 300 to 700 becomes x 256 to 768, 512 pixels wide.
     */
    public MapHelper.WMSMapRect getAlignedWMSMapRect() {
        int zoom = (int) Math.max(0, Math.min(21, Math.floor(getCameraPosition().zoom)));
        double world = (double) TILE_SIZE * (1 << zoom);
        LatLngBounds visible = getVisibleRegionBounds();
        double[] sw = toPixel(visible.southwest, world), ne = toPixel(visible.northeast, world);
        double east = ne[0] <= sw[0] ? ne[0] + world : ne[0];
        double left = Math.floor(sw[0] / TILE_SIZE) * TILE_SIZE, right = Math.ceil(east / TILE_SIZE) * TILE_SIZE;
        double top = Math.floor(ne[1] / TILE_SIZE) * TILE_SIZE, bottom = Math.ceil(sw[1] / TILE_SIZE) * TILE_SIZE;
        LatLng alignedSw = toLatLng(left, Math.min(bottom, world), world), alignedNe = toLatLng(right, Math.max(top, 0), world);

        Point topLeft = getProjection().toScreenLocation(new LatLng(alignedNe.latitude, alignedSw.longitude));
        Point bottomRight = getProjection().toScreenLocation(new LatLng(alignedSw.latitude, alignedNe.longitude));
        Rect frame = new Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
        return new MapHelper.WMSMapRect(alignedSw, alignedNe, frame, (int) (right - left), (int) (Math.min(bottom, world) - Math.max(top, 0)));
    }

    /**
     * The bounds of {@link #getAlignedWMSMapRect()}.
     */
    public LatLngBounds getAlignedVisibleRegion() {
        MapHelper.WMSMapRect rect = getAlignedWMSMapRect();
        return new LatLngBounds(rect.sw, rect.ne);
    }

    private static double[] toPixel(LatLng at, double world) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, at.latitude));
        double y = 0.5 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) / (2 * Math.PI);
        return new double[]{(at.longitude + 180) / 360 * world, y * world};
    }

    private static LatLng toLatLng(double x, double y, double world) {
        double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y / world) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(lat, x / world * 360 - 180);
    }
}
