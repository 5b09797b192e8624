package com.bradanor.velocityweather.Core;

/**
 * A callback whose results are posted to the main looper instead of the network thread.
 */
public interface UIThreadAPICallback<T> extends APICallback<T>
{
}
