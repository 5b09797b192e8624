package com.bradanor.velocityweather.Utilities.WMS;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Utilities.MapHelper;

/**
 * Animation frame images by product instance and map rect.
 */
public interface WMSCache {
    byte[] get(ProductInstance instance, MapHelper.WMSMapRect mapRect);
    void put(ProductInstance instance, MapHelper.WMSMapRect mapRect, byte[] imageData);
    void flush();
}
