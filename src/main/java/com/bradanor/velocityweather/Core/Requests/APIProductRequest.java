/*
 * Base for requests served by the API host, where subclasses give only a path and optional
 * parameters.
 */
package com.bradanor.velocityweather.Core.Requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.SDKConfiguration;

/**
 * A request to the API hosts of SDKConfiguration.
 */
public abstract class APIProductRequest extends ProductRequest
{
    public APIProductRequest(@NonNull String path, @Nullable APIParameters parameters)
    {
        // The host controller is read from SDKConfiguration each time a request is constructed.
        super(SDKConfiguration.getAPIHostController(), path, parameters);
    }
}
