/*
 * Caches map images for the current map bounds only, keyed by product instance time plus the
 * rect's corners. get and put both compare the rect with the last one seen and clear every entry
 * when either corner differs, so only one viewport's images are held. flush resets that state.
 */
package com.bradanor.velocityweather.Utilities.WMS;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Utilities.MapHelper;

import java.util.HashMap;
import java.util.Map;

public final class InMemoryWMSCache implements WMSCache
{
    private final Map<String, byte[]> cache = new HashMap<>();
    /**
     * Holds the bounds that the stored images belong to; it is null until the first non-null get
     * or put, and again after flush.
     */
    private MapHelper.WMSMapRect lastRect;

    private String buildKey(ProductInstance instance, MapHelper.WMSMapRect mapRect)
    {
        // Joins the time with the toString text of both corners, with no separator between them.
        return "" + instance.time + mapRect.ne + mapRect.sw;
    }

    @Override
    public synchronized byte[] get(ProductInstance instance, MapHelper.WMSMapRect mapRect)
    {
        // Null arguments count as a miss and leave lastRect and the stored images untouched.
        if (instance == null || mapRect == null) return null;

        String key = buildKey(instance, mapRect);

        if (lastRect == null || !mapRect.ne.equals(lastRect.ne) || !mapRect.sw.equals(lastRect.sw))
        {
            // Map bounds changed, drop images cached for the previous bounds
            cache.clear();
            lastRect = mapRect;
        }

        return cache.get(key);
    }

    @Override
    public synchronized void put(ProductInstance instance, MapHelper.WMSMapRect mapRect, byte[] imageData)
    {
        // Null arguments are ignored, so nothing is stored and the bounds are not updated.
        if (instance == null || mapRect == null) return;

        String key = buildKey(instance, mapRect);

        if (lastRect == null || !mapRect.ne.equals(lastRect.ne) || !mapRect.sw.equals(lastRect.sw))
        {
            // Map bounds changed, drop images cached for the previous bounds
            cache.clear();
            lastRect = mapRect;
        }

        // The first image stored for a key is kept, and a later put for the same key is dropped.
        if (cache.get(key) != null) return;

        cache.put(key, imageData);
    }

    @Override
    public synchronized void flush()
    {
        lastRect = null;
        cache.clear();
    }
}
