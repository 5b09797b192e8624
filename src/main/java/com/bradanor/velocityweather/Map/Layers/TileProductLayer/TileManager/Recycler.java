package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

/**
 * Allows us to recycle objects without actually deleting them
 **/
interface Recycler<U>
{
    /**
     * make a new one
     */
    U create();

    /**
     * recycle an existing one
     */
    void recycle(U item);
}
