/*
 * Specialises AbstractOperation for JSON objects. Fetched bytes are decoded into a JSONObject.
 * postJsonRequestAsync sends a JSON body with Volley's JsonObjectRequest and passes its result or
 * error straight to the callback.
 */
package com.bradanor.velocityweather.Core.Client.Operations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bradanor.velocityweather.Core.APICallback;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectOperation extends AbstractOperation<JSONObject>
{
    @Override
    protected @Nullable JSONObject parseResponse(byte[] responseData)
    {
        try
        {
            // Bytes that are not a valid JSON object produce null, which the base class reports as
            // a parse error.
            String responseString = new String(responseData);
            return new JSONObject(responseString);
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    public void postJsonRequestAsync(@NonNull String urlString, @NonNull JSONObject payload, @NonNull APICallback<JSONObject> callback)
    {
        // The request returned here is not stored as currentRequest, so cancel() on this operation
        // does not affect it.
        this.performRequest(new JsonObjectRequest(urlString, payload, callback::onResponse, (error) -> { deliverVolleyError(callback, error); }));
    }

    private static void deliverVolleyError(@NonNull APICallback callback, VolleyError error)
    {
        callback.onError(new Error(error.getMessage()));
    }
}
