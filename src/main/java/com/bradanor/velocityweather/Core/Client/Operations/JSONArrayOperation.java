package com.bradanor.velocityweather.Core.Client.Operations;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses the response body as a JSON array; null (a parse error) when it is not one.
 */
public class JSONArrayOperation extends AbstractOperation<JSONArray>
{
    @Override
    protected @Nullable JSONArray parseResponse(@Nullable byte[] responseData)
    {
        if (responseData == null) return null;
        try
        {
            return new JSONArray(new String(responseData));
        }
        catch (JSONException e)
        {
            return null;
        }
    }
}
