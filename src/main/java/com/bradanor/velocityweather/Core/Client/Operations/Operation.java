package com.bradanor.velocityweather.Core.Client.Operations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;

/**
 * One HTTP GET whose body is turned into T.
 */
public interface Operation<T>
{
    void executeAsync(@NonNull String urlString, @NonNull APICallback<T> callback);

    @Nullable T executeSync(@NonNull String urlString);

    void cancel();
}
