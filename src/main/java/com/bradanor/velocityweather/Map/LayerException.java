package com.bradanor.velocityweather.Map;

/**
 * Thrown by a layer's drawing calls once the layer has been destroyed (taken off its map).
 */
public class LayerException extends RuntimeException {
    public LayerException(String message) {
        super(message);
    }
}
