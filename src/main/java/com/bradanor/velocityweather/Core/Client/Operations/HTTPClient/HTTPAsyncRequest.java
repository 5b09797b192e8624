package com.bradanor.velocityweather.Core.Client.Operations.HTTPClient;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Implements a simple HTTP Async request, that returns the raw response body as bytes.
 *
 */
public class HTTPAsyncRequest extends Request<byte[]> {



    /**
     * Null is allowed here; deliverResponse then drops the parsed body without reporting it.
     */
    private final Response.Listener<byte[]> listener;

    /**
     * Basic Async Constructor, uses GET method (Single listener, single error callback)
     *
     * @param url      the url to get
     * @param listener the listener to get the result
     */
    public HTTPAsyncRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener error_listener) {
        this(Method.GET, url, listener, error_listener);
    }

    /**
     * Basic Constructor, defines the method of the HTTP Request.
     *
     * @param method       HTTP method of the request
     * @param url          URL to submit the request
     * @param listener     Success listener
     * @param errorListener Error listener
     */
    public HTTPAsyncRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener= listener;
    }



    @Override
    public Priority getPriority() {

        // Every request from this class jumps ahead of lower priority requests waiting in the
        // Volley queue.
        return Priority.IMMEDIATE;
    }


    @Override
    protected void deliverResponse(byte[] response) {
        if(listener!=null) listener.onResponse(response);

    }


    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {

        // The body is passed on as raw bytes with no charset decoding; cache headers are parsed
        // even though the shared client runs with NoCache.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));

    }

}
