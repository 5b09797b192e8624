/*
 * Identifies one map tile by zoom, column and row as a sortable, hashable key: equals and hashCode
 * use all three fields, and ordering is by zoom, then column, then row.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * tile index
 */
class TileIndex implements Comparable
{
    public final int zoom;
    public final int tileX;
    public final int tileY;

    public TileIndex( int zoom, int tileX, int tileY )
    {
        this.zoom = zoom;
        this.tileX = tileX;
        this.tileY = tileY;
    }

    @Override
    public int compareTo( @NonNull Object o )
    {
        return compareToTile( (TileIndex) o );
    }

    public int compareToTile( @NonNull TileIndex other )
    {
        // The result's sign follows the first field that differs; e.g. (3,5,7) against (3,5,9)
        // gives -2.
        if ( this.zoom == other.zoom ) {
            if ( this.tileX == other.tileX )
                return tileY - other.tileY;
            else
                return tileX - other.tileX;
        }
        else
            return zoom - other.zoom;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( o instanceof TileIndex ) {
            TileIndex other = (TileIndex) o;
            return zoom == other.zoom && tileX == other.tileX && tileY == other.tileY;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        int result = zoom;
        // Equal tiles hash alike, but distinct tiles can share a hash: (1,2,3) and (3,2,1) both
        // give 0, and equals tells them apart.
        result ^= tileX;
        result ^= tileY;
        return result;
    }

    @Override
    public String toString()
    {
        return String.format( Locale.US, "( %1$d, %2$d, %3$d )", zoom, tileX, tileY );
    }
}
