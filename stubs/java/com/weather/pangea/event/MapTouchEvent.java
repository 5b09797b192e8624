// Stand-in for Pangea (the WSI map SDK's map engine; not served): a touch on the map, posted on EventBus.
package com.weather.pangea.event;

import android.graphics.PointF;

public class MapTouchEvent {
    private final PointF centerScreen;

    public MapTouchEvent(PointF centerScreen) {
        this.centerScreen = centerScreen;
    }

    /** Where the map was touched, in the map view's pixels. */
    public PointF getCenterScreen() {
        return centerScreen;
    }
}
