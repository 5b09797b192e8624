/*
 * Builder for the national future product layer: product name and frame timestep are required, the
 * instance limit defaults to 20 and animation is on. The overridden setters call the base and
 * return this type so calls can chain.
 */
package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import androidx.annotation.FloatRange;

import com.bradanor.velocityweather.Map.LayerOptions;

public final class NationalFutureProductLayerOptions extends LayerOptions<NationalFutureProductLayerOptions> {

    public final String productName;
    public float productTimestep;
    public int instancesLimit;
    public boolean animated;

    public NationalFutureProductLayerOptions(String productName, float timestep) {
        this.productName = productName;
        productTimestep = timestep;
        // Default cap passed to each of the two instance loaders.
        instancesLimit = 20;
        animated = true;
    }

    /**
     * When false, the layer's getAnimation returns null and only still tiles are shown.
     */
    public NationalFutureProductLayerOptions animated(boolean animated) {
        this.animated = animated;
        return this;
    }

    @Override
    public NationalFutureProductLayerOptions zIndex(@FloatRange(from = 0.0, to = 1000.0) float zIndex){
        super.zIndex(zIndex);
        return this;
    }

    @Override
    public NationalFutureProductLayerOptions opacity(@FloatRange(from = 0.0, to = 1.0) float opacity){
        super.opacity(opacity);
        return this;
    }

    @Override
    public NationalFutureProductLayerOptions maxAge(int maxAge){
        // Stored by the base options; the layer reads it back through getMaxAge.
        super.maxAge(maxAge);
        return this;
    }

    public NationalFutureProductLayerOptions instancesLimit(int limit) {
        instancesLimit = limit;
        return this;
    }
}
