package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

/**
 * One tile to fetch for a product.
 */
class FetchRequest {
    final ProductKey productKey;
    final TileIndex index;

    FetchRequest(ProductKey productKey, TileIndex index) {
        this.productKey = productKey;
        this.index = index;
    }
}
