package com.bradanor.velocityweather.Map;

import androidx.annotation.FloatRange;

/**
 * Settings a layer is created with by {@link WeatherMap#addLayer(Class, LayerOptions)}: its z index,
 * opacity, the maximum age of the data it shows and whether its markers open info windows.
 */
public class LayerOptions<T extends LayerOptions> {
    private float zIndex;
    private float opacity = 1f;
    private int maxAge;
    private boolean useInfoWindow = true;

    public T zIndex(@FloatRange(from = 0, to = 1000) float zIndex) {
        this.zIndex = zIndex;
        return (T) this;
    }

    public T opacity(@FloatRange(from = 0, to = 1) float opacity) {
        this.opacity = opacity;
        return (T) this;
    }

    public T maxAge(int maxAge) {
        this.maxAge = maxAge;
        return (T) this;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getOpacity() {
        return opacity;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public boolean isUseInfoWindow() {
        return useInfoWindow;
    }
}
