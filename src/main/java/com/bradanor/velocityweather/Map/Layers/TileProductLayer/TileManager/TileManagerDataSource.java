package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import androidx.annotation.Nullable;

/**
 * Fetches a tile's image bytes (TMS x, y and zoom); called synchronously on tile worker threads.
 */
public interface TileManagerDataSource {
    @Nullable
    byte[] fetchTileData(int x, int y, int zoom);
}
