package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

/**
 * The product a tile display cache shows; a new key is made for each product set.
 */
class ProductKey {
    final int version;
    final int id;
    final String name;

    ProductKey(int version, int id, String name) {
        this.version = version;
        this.id = id;
        this.name = name;
    }
}
