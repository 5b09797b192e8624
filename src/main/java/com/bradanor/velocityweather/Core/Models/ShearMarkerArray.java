/*
 * Typed list of shear markers, built empty or from a list passed to APIList.
 */
package com.bradanor.velocityweather.Core.Models;

import java.util.List;

public class ShearMarkerArray extends APIList<ShearMarker> {

    public ShearMarkerArray() {
        super();
    }

    public ShearMarkerArray(List<? extends ShearMarker> list) {
        super(list);
    }
}
