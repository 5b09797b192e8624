/*
 * Wraps a Volley GET so that a worker thread can wait for its body. One RequestFuture is both the
 * error listener handed to Volley and the target of deliverResponse, and getResponse waits on it.
 * The request must still be added to a RequestQueue, because this class does not send it.
 */
package com.bradanor.velocityweather.Core.Client.Operations.HTTPClient;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;

import java.util.concurrent.TimeUnit;

/**
 * A GET whose body the caller waits for: getResponse() blocks until the bytes arrive, and gives
 * null on an error, a cancel or a timeout.
 */
public class HTTPSyncRequest extends Request<byte[]>
{
    private static final long TIMEOUT_SECONDS = 30;

    private final RequestFuture<byte[]> future;

    public HTTPSyncRequest(String url)
    {
        this(url, RequestFuture.newFuture());
    }

    private HTTPSyncRequest(String url, RequestFuture<byte[]> future)
    {
        super(Method.GET, url, future);
        this.future = future;
        // Lets the future cancel this request when the future itself is cancelled.
        future.setRequest(this);
    }

    @Nullable
    public byte[] getResponse()
    {
        try
        {
            // Waits at most 30 seconds. An error response, an interrupt or the timeout each
            // surface as an exception and end as null.
            return future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Override
    protected void deliverResponse(byte[] response)
    {
        future.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response)
    {
        // Passes the raw bytes through and builds a cache entry from the response headers.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
