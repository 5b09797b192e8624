package com.bradanor.velocityweather.Map.Layers.SpaghettiPlots;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * A {@link LayerOptions} for creating instances of {@link SpaghettiPlotLayer}.
 */
public final class SpaghettiPlotLayerOptions extends LayerOptions {

    private boolean drawOnlyVisiblePolygons;

    /**
     * Default constructor.  Sets the z-index to 998.0f, and all other values to defaults.
     */
    public SpaghettiPlotLayerOptions() {
        super();
        // 998 places this layer above layers that keep a lower default z-index.
        zIndex(998f);
    }

    /**
     * Sets the z-index to 998.0f and whether only plots intersecting the visible region are drawn.
     */
    public SpaghettiPlotLayerOptions(boolean drawOnlyVisiblePolygons) {
        super();
        zIndex(998f);
        // When true, only plots whose bounds intersect the visible region are drawn. Each camera
        // move then decides again which plots appear.
        this.drawOnlyVisiblePolygons = drawOnlyVisiblePolygons;
    }

    public boolean isDrawOnlyVisiblePolygons() {
        return drawOnlyVisiblePolygons;
    }
}
