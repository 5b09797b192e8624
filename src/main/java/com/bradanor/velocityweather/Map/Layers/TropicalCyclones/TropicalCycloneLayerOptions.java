package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import com.bradanor.velocityweather.Map.LayerOptions;

/**
 * This class defines the available options for creating a {@link TropicalCycloneLayer}.
 */
public final class TropicalCycloneLayerOptions extends LayerOptions
{
    private boolean drawOnlyVisiblePolygons;

    /** Creates a new {@link TropicalCycloneLayerOptions} object. */
    public TropicalCycloneLayerOptions()
    {
        // Both constructors set a high default z-index so cyclone drawings sit above most other
        // layers. Callers can still override it.
        zIndex(999f);
    }

    /** Creates a new {@link TropicalCycloneLayerOptions} object. */
    public TropicalCycloneLayerOptions(boolean drawOnlyVisiblePolygons )
    {
        zIndex(999f);
        this.drawOnlyVisiblePolygons = drawOnlyVisiblePolygons;
    }

    /**
     * @return whether only the polygons in the visible region are drawn
     */
    public boolean isDrawOnlyVisiblePolygons()
    {
        return drawOnlyVisiblePolygons;
    }
}
