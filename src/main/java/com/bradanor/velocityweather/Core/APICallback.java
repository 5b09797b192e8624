package com.bradanor.velocityweather.Core;

import androidx.annotation.NonNull;

/**
 * Receives the outcome of an SDK request: exactly one of onResponse or onError is called.
 */
public interface APICallback<T>
{
    void onResponse(@NonNull T response);

    void onError(@NonNull Error error);
}
