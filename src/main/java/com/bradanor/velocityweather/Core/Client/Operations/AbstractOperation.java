/*
 * Base for HTTP operations that fetch a URL through the shared HTTPClient and turn the raw
 * response bytes into a T with the subclass's parseResponse. executeAsync sends an
 * HTTPAsyncRequest and routes a parsed result, a parse failure or a transport error to an
 * APICallback. executeSync sends an HTTPSyncRequest and parses its response on the calling thread.
 * The most recent request is stored so that cancel can stop it.
 */
package com.bradanor.velocityweather.Core.Client.Operations;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.Client.Operations.HTTPClient.HTTPAsyncRequest;
import com.bradanor.velocityweather.Core.Client.Operations.HTTPClient.HTTPClient;
import com.bradanor.velocityweather.Core.Client.Operations.HTTPClient.HTTPSyncRequest;

import static com.bradanor.velocityweather.Utilities.Preconditions.checkNotNull;

public abstract class AbstractOperation<T> implements Operation<T>
{
    /**
     * Returning null marks a parse failure. executeAsync reports it as a "Parse exception" error,
     * and executeSync returns the null to its caller.
     */
    @Nullable
    protected abstract T parseResponse(byte[] responseData);

    @NonNull
    private HTTPClient httpClient;

    /**
     * Only the latest request is held; each execute call overwrites it, so cancel reaches only the
     * most recent one.
     */
    @Nullable
    private Request currentRequest;

    public AbstractOperation()
    {
        this.httpClient = HTTPClient.getInstance();
    }

    @Override
    public void executeAsync(@NonNull String urlString, @NonNull APICallback<T> callback)
    {
        checkNotNull(urlString, "url cannot be null");
        checkNotNull(callback, "callback cannot be null");

        this.currentRequest = this.performRequest(new HTTPAsyncRequest(urlString, (data) -> {

            T responseData = parseResponse(data);

            if (responseData != null)
            {
                deliverResult(callback, responseData);
                return;
            }
            else
            {
                deliverError(callback, "Parse exception");
                return;
            }
        } , error -> {
            deliverError(callback, error.getMessage());
        }));
    }

    @Override
    public @Nullable T executeSync(@NonNull String urlString)
    {
        checkNotNull(urlString, "url cannot be null");

        HTTPSyncRequest syncRequest = new HTTPSyncRequest(urlString);

        this.currentRequest = this.performRequest(syncRequest);

        return parseResponse(syncRequest.getResponse());
    }

    @Override
    public void cancel()
    {
        // Calling cancel before any request has been made does nothing.
        if (this.currentRequest == null)
        {
            return;
        }

        this.currentRequest.cancel();
    }

    /**
     * Protected so that subclasses can send their own request types, such as a JSON POST, through
     * the same client.
     */
    protected Request performRequest(@NonNull Request request)
    {
        checkNotNull(request, "request cannot be null");
        return this.httpClient.performRequest(request);
    }

    private void deliverResult(@NonNull APICallback<T> callback, T jsonObject)
    {
        callback.onResponse(jsonObject);
    }

    private void deliverError(@NonNull APICallback<T> callback, String string)
    {
        callback.onError(new Error(string));
    }
}
