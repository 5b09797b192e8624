// Stand-in for the WSI map SDK (not served; a map renderer): the valid times of the active raster layer's frames, and when they were worked out.
package com.wsi.mapsdk.map;

import java.util.List;

public class WSIRasterLayerLoopTimes {
    public final List<Long> frameTimes;
    public final long updateTime;

    WSIRasterLayerLoopTimes(List<Long> frameTimes, long updateTime) {
        this.frameTimes = frameTimes;
        this.updateTime = updateTime;
    }
}
