package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

/**
 * A displayed tile's progress: not fetched, fetching, failed, on the map fading in, shown.
 */
enum TileState {
    INIT, FETCHING, ERROR, PRELOADED, READY
}
