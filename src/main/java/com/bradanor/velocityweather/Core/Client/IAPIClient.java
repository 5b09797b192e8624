package com.bradanor.velocityweather.Core.Client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;

/**
 * Builds the absolute URL of an API call.
 */
public interface IAPIClient
{
    @NonNull String signURL(@NonNull String host, @NonNull String suffix, @Nullable APIParameters parameters);
}
