/*
 * Holds the settings that TileProductLayer reads in onCreate, set through a constructor and then
 * chained setters. The two constructors that take a timestep require it to be at least 1 and turn
 * animation on. The constructor without a timestep turns animation off and leaves the timestep at
 * 0. Each setter returns this, so calls chain with the subclass type.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;

public class TileProductLayerOptions extends LayerOptions<TileProductLayerOptions> {

    public final String productName;
    public final String productCode;
    public final String productConfig;
    public float productTimestep;
    public boolean animated;
    /**
     * Stays 0 unless instancesLimit(int) is called; the value is passed unchanged to the instances
     * loader.
     */
    public int instancesLimit;

    /**
     * For products whose code is the same as their display name.
     */
    public TileProductLayerOptions(@NonNull String productName, @NonNull String productConfig, @FloatRange(from = 1) float productTimestep) {
        Preconditions.checkNotNull(productName, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");

        // Rejects a timestep below 1; 0.5 throws, while 1 is accepted.
        if (productTimestep < 1)
            throw new IllegalArgumentException("productTimestep can't be < 1");

        this.productName = productName;
        this.productCode = this.productName;
        this.productConfig = productConfig;
        this.productTimestep = productTimestep;
        animated = true;
    }

    public TileProductLayerOptions(@NonNull String productName, @NonNull String productCode, @NonNull String productConfig, @FloatRange(from = 1) float productTimestep) {
        Preconditions.checkNotNull(productName, "productName cannot be null");
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");

        if (productTimestep < 1)
            throw new IllegalArgumentException("productTimestep can't be < 1");

        this.productName = productName;
        this.productCode = productCode;
        this.productConfig = productConfig;
        this.productTimestep = productTimestep;
        animated = true;
    }

    /**
     * Gives an unanimated layer: productTimestep stays 0.0 and animated is false, so the layer's
     * getAnimation returns null.
     */
    public TileProductLayerOptions(@NonNull String productName, @NonNull String productCode, @NonNull String productConfig) {
        Preconditions.checkNotNull(productName, "productName cannot be null");
        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(productConfig, "productConfig cannot be null");

        this.productName = productName;
        this.productCode = productCode;
        this.productConfig = productConfig;
        animated = false;
    }

    /**
     * @see LayerOptions#zIndex(float)
     */
    @Override
    public TileProductLayerOptions zIndex(@FloatRange(from = 0, to = 1000) float zIndex) {
        // Overridden only to narrow the return type, so chaining keeps TileProductLayerOptions
        // methods available.
        super.zIndex(zIndex);
        return this;
    }

    /**
     * @see LayerOptions#opacity(float)
     */
    @Override
    public TileProductLayerOptions opacity(@FloatRange(from = 0, to = 1) float opacity) {
        super.opacity(opacity);
        return this;
    }

    /**
     * @param maxAge the product instance maximum age
     * @see LayerOptions#maxAge(int)
     */
    @Override
    public TileProductLayerOptions maxAge(int maxAge) {
        // The value is read back through getMaxAge in TileProductLayer.onCreate.
        super.maxAge(maxAge);
        return this;
    }

    /**
     * @param instancesLimit the number of instances to be loaded
     */
    public TileProductLayerOptions instancesLimit(int instancesLimit) {
        this.instancesLimit = instancesLimit;
        return this;
    }

    /**
     * Sets whether this tile product layer is animated or not.
     *
     * @param animated should this tile product layer be animated
     */
    public TileProductLayerOptions animated(boolean animated) {
        this.animated = animated;
        return this;
    }

}
