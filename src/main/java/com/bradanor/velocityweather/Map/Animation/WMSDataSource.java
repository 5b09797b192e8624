package com.bradanor.velocityweather.Map.Animation;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Utilities.MapHelper;

/**
 * Fetches one WMS frame (PNG bytes) of a product instance over a map rect. Called synchronously
 * on worker threads; key is the forecast issued time handed on by the instances data source.
 */
public interface WMSDataSource {
    @Nullable
    byte[] requestWMSFrame(MapHelper.WMSMapRect mapRect, ProductInstance instance, String key);
}
