package com.bradanor.velocityweather.Utilities.TMS;

import com.bradanor.velocityweather.Core.Models.ProductInstance;

/**
 * Tile images by product instance and tile x, y and zoom.
 */
public interface TMSCache {
    byte[] get(ProductInstance instance, int x, int y, int z);
    void put(ProductInstance instance, int x, int y, int z, byte[] imageData);
    void flush();
}
