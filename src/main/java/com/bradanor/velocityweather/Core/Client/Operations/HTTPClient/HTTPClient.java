package com.bradanor.velocityweather.Core.Client.Operations.HTTPClient;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A singleton, where its focus is to manage the request queue and make sure that
 * HTTP Requests performed properly.
 *
 */
public final class HTTPClient {


    /**
     * Volatile is needed for the double-checked lock in getInstance, so other threads never see a
     * half-built client.
     */
    private static volatile HTTPClient instance = null;
    private final RequestQueue requestQueue;

    /**
     * Lazily creates the shared client
     *
     * @return the shared client
     */
    public static HTTPClient getInstance() {
        // Double locked singleton, to avoid concurrency
        HTTPClient inst = instance;
        if (inst == null) {
            synchronized (HTTPClient.class) {
                // Read again under the lock, because another thread may have created the client
                // while this one waited.
                inst = instance;
                if (inst == null) {
                    instance = inst = new HTTPClient();
                }
            }
        }
        return inst;
    }

    /**
     * Constructor with no caching and BasicNetwork support, for the HTTP Requests.
     */
    private HTTPClient() {

        // Set up the network to use HttpURLConnection as the HTTP client.
        NoCache cache = new NoCache();
        BasicNetwork network = new BasicNetwork(new HurlStack());
        // Responses are delivered on pool threads instead of the Android main thread, so listeners
        // must not touch views directly.
        ExecutorService executorService = Executors.newCachedThreadPool();
        ExecutorDelivery executorDelivery = new ExecutorDelivery(executorService);
        // Sixteen network dispatcher threads let up to sixteen requests run at once.
        requestQueue = new RequestQueue(cache, network, 16, executorDelivery);

        // Start the queue
        requestQueue.start();

    }

    /**
     * Adds a request to the queue for processing.
     *
     * @param request The request to process.
     * @return The same request.
     */
    public Request performRequest(Request request) {
        // Add the specified request to the request queue.
        requestQueue.add(request);

        return request;
    }

    public void cancelAll() {
        // A filter that accepts every request cancels all queued requests; callers using this must
        // expect all pending responses from every caller to be dropped.
        requestQueue.cancelAll((RequestQueue.RequestFilter) request -> true);
    }

}
