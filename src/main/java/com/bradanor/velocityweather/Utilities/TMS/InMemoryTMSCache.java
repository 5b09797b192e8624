/*
 * Keeps recently used map tile images in memory, keyed by a product instance's time and the tile's
 * x, y and z. Least-recently-used tiles are dropped beyond 125 entries, and every method is
 * synchronized on this object.
 */
package com.bradanor.velocityweather.Utilities.TMS;

import androidx.collection.LruCache;

import com.bradanor.velocityweather.Core.Models.ProductInstance;

public final class InMemoryTMSCache implements TMSCache
{
    /**
     * The capacity counts entries, not bytes, because sizeOf is not overridden, so 125 tiles are
     * kept whatever their image size.
     */
    private final LruCache<String, byte[]> cache = new LruCache<>(125);

    private String buildKey(ProductInstance instance, int x, int y, int z)
    {
        // Numbers are joined as text with a separator, so each tile of a frame gets its own key.
        return instance.time + "/" + x + "/" + y + "/" + z;
    }

    @Override
    public synchronized byte[] get(ProductInstance instance, int x, int y, int z)
    {
        return cache.get(buildKey(instance, x, y, z));
    }

    @Override
    public synchronized void put(ProductInstance instance, int x, int y, int z, byte[] imageData)
    {
        String key = buildKey(instance, x, y, z);

        // An existing tile is kept rather than replaced, and this lookup also marks it as recently
        // used.
        if (cache.get(key) != null) return;

        cache.put(key, imageData);
    }

    @Override
    public synchronized void flush()
    {
        cache.evictAll();
    }
}
