/*
 * An immutable value that pairs a UTC offset with the configuration name and id used for that
 * offset.
 */
package com.sybemex.forecastsdk.ui.maps;

/** A product's configuration for one UTC offset. */
public class MapOverlayVariant {
    public final int utcOffset;
    public final String configName;
    public final int id;

    public MapOverlayVariant(int utcOffset, String configName, int id) {
        this.utcOffset = utcOffset;
        this.configName = configName;
        this.id = id;
    }
}
