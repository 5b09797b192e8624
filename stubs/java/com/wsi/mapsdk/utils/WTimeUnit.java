// Stand-in for the WSI map SDK (not served; a map renderer): time unit conversion.
package com.wsi.mapsdk.utils;

public enum WTimeUnit {
    fromSeconds(1000L);

    private final long millis;

    WTimeUnit(long millis) {
        this.millis = millis;
    }

    public long toMillisLong(long value) {
        return value * millis;
    }
}
