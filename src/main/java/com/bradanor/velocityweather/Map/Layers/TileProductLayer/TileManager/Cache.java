package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import java.util.LinkedList;

/**
 * cache arbitrary objects for reuse
 **/
public class Cache<U>
{
    boolean closed = false;
    final LinkedList<U> items = new LinkedList<U>();
    final int capacity;
    final Recycler<U> recycler;

    public Cache(int maxIdle, Recycler<U> recycler)
    {
        this.capacity = maxIdle;
        this.recycler = recycler;
    }

    synchronized U takeIdle()
    {
        if (items.isEmpty()) return null;
        return items.removeFirst();
    }

    synchronized U addIdle(U item)
    {
        // Once flushed, the item is handed straight back so the caller recycles it instead of
        // keeping it.
        if (closed) return item;

        items.addFirst(item);

        // The newest item goes to the front, so past capacity the oldest idle item is evicted and
        // returned for recycling.
        if (items.size() > capacity)
        {
            return items.removeLast();
        }

        return null;
    }

    /**
     * get an idle item, or create a new one
     */
    public U get()
    {
        // A null from takeIdle means the pool is empty, so a fresh item is built through the
        // recycler.
        U ret = takeIdle();
        if (ret == null)
        {
            ret = recycler.create();
        }

        return ret;
    }

    /**
     * add an item to the cache
     */
    public void put(U item) {
        U goner = addIdle(item);
        if (goner == null) return;
        recycler.recycle(goner);
    }

    /**
     * flush all items from the cache and prevent anything new from
     * being added
     */
    public void flush() {
        // closed is set before draining so no item put back during the drain is kept.
        closed = true;
        for (;;) {
            U item = takeIdle();
            if (item == null) return;
            recycler.recycle(item);
        }
    }
}
