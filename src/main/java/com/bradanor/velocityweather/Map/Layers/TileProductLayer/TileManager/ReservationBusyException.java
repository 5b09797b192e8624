package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

/**
 * Thrown when a reservation is asked of a tile database that has been closed.
 */
class ReservationBusyException extends Exception {
}
