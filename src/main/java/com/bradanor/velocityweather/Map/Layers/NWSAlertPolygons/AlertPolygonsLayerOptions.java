/*
 * Options for the alert polygon layer: both constructors fix its z index at 996, and it carries
 * whether only polygons in view are drawn, which is false with the no-argument constructor.
 */
package com.bradanor.velocityweather.Map.Layers.NWSAlertPolygons;

import com.bradanor.velocityweather.Map.LayerOptions;

public final class AlertPolygonsLayerOptions extends LayerOptions {

    private boolean drawOnlyVisiblePolygons;

    public AlertPolygonsLayerOptions(){
        super();
        zIndex(996f);
    }

    public AlertPolygonsLayerOptions(boolean drawOnlyVisiblePolygons){
        super();
        zIndex(996f);
        this.drawOnlyVisiblePolygons = drawOnlyVisiblePolygons;
    }

    public boolean isDrawOnlyVisiblePolygons() {
        return drawOnlyVisiblePolygons;
    }

}
