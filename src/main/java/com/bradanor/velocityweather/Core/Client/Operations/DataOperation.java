package com.bradanor.velocityweather.Core.Client.Operations;

import androidx.annotation.Nullable;

/**
 * Returns the response body's bytes unchanged (null when the request failed).
 */
public class DataOperation extends AbstractOperation<byte[]>
{
    @Override
    protected @Nullable byte[] parseResponse(@Nullable byte[] responseData)
    {
        return responseData;
    }
}
