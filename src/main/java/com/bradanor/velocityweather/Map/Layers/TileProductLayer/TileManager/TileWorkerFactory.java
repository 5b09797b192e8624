package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

/**
 * Pool hooks for tile workers; create and recycle delegate to the typed methods so callers can
 * avoid casts.
 */
class TileWorkerFactory implements Recycler
{
    @Override
    public Object create()
    {
        return createWorker();
    }

    @Override
    public void recycle( Object worker )
    {
        // The cast fails with ClassCastException if anything other than a TileWorker is returned
        // to this pool.
        releaseWorker( (TileWorker) worker );
    }

    // Create a tile worker resource instance
    public TileWorker createWorker()
    {
        return new TileWorker();
    }

    // Called when returning a tile worker to the pool
    public void releaseWorker( TileWorker worker )
    {
    }
}
