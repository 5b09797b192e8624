/*
 * Builds an unsent request for all radar shear markers.
 */
package com.bradanor.velocityweather.Core.Methods;

import com.bradanor.velocityweather.Core.Models.ShearMarkerArray;
import com.bradanor.velocityweather.Core.Parsers.ShearMarkerParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;

/**
 * Radar wind shear markers.
 */
public class APIShearMarkers extends APIBase {

    public TextProductRequest<ShearMarkerArray> getShearMarkers() {
        // Passes null parameters, so the call carries no query parameters of its own;
        // IAPIClient.signURL accepts null.
        return new TextProductRequest<>("reports/shear_marker/all", null, new ShearMarkerParser());
    }
}
