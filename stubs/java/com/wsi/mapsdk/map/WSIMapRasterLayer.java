// Stand-in for the WSI map SDK (not served; a map renderer): a raster product (radar, clouds, ...) with its frame step, legend and transparency.
package com.wsi.mapsdk.map;

public class WSIMapRasterLayer {
    private final String name;
    private final String identifier;
    private final long frameStepMs;
    private final String legend;
    private int transparency = 30;

    WSIMapRasterLayer(String name, String identifier, long frameStepMs, String legend) {
        this.name = name;
        this.identifier = identifier;
        this.frameStepMs = frameStepMs;
        this.legend = legend;
    }

    public String getName() {
        return name;
    }

    public String getLayerIdentifier() {
        return identifier;
    }

    long getFrameStepMs() {
        return frameStepMs;
    }

    /** Percent, 0 (opaque) to 100. */
    public int getTransparency() {
        return transparency;
    }

    public void setTransparency(int transparency) {
        this.transparency = Math.max(0, Math.min(100, transparency));
    }

    /** The legend image's name; the stand-in's products have one legend for every mode. */
    public String getLegendName(WSIMapRasterLayerTimeDisplayMode mode, boolean active) {
        return legend;
    }
}
