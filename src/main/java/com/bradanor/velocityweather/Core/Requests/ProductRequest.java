package com.bradanor.velocityweather.Core.Requests;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.IAPIClient;
import com.bradanor.velocityweather.Core.Client.IHostsController;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Utilities.Preconditions;

/**
 * Abstract class for subclasses that handle requesting and parsing tile and api services
 */
public abstract class ProductRequest {
    /**
     * The host is resolved once at construction, so later changes in the controller do not affect
     * this request.
     */
    public @NonNull final String host;

    public @NonNull final String path;

    @NonNull private IAPIClient apiClient;

    @NonNull private APIParameters parameters;

    private boolean canceled = false;

    /**
     * Constructor
     *
     * @param hostsController Hosts controller used to resolve the hostname
     * @param path            Request's path
     * @param parameters      Request's query parameters
     */
    public ProductRequest(final @NonNull IHostsController hostsController,
                          final @NonNull String path,
                          @Nullable final APIParameters parameters) {

        Preconditions.checkNotNull(hostsController, "hostsController cannot be null");
        Preconditions.checkNotEmpty(path, "path cannot be empty");

        this.host = hostsController.get();
        this.path = path;
        // A null parameters argument is replaced with an empty set, so getUrl always has
        // parameters to sign.
        this.parameters = (parameters == null) ? new APIParameters() : parameters;

        // Taken from the global configuration at construction time; setAPIClient can replace it
        // per request.
        this.apiClient = SDKConfiguration.getAPIClient();
    }

    /**
     * Gets the absolute URL that can be used to execute the request
     *
     * @return The request's URL
     */
    @NonNull
    protected String getUrl() {
        // Signing is left to the client, so the URL changes if parameters or the client change
        // before this call.
        return this.apiClient.signURL(this.host, this.path, this.parameters);
    }

    /**
     * Cancels the current request
     */
    public void cancel() {
        // The flag is set before onCancel, so any delivery checked afterwards is suppressed.
        this.canceled = true;
        onCancel();
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Gets this request's query parameters
     *
     * @return The request's parameters
     */
    public @NonNull APIParameters getParameters() {
        return this.parameters;
    }

    /**
     * Overrides the request's query parameters.
     *
     * @param parameters Parameters to be used
     */
    public void setParameters(final @NonNull APIParameters parameters) {
        Preconditions.checkNotNull(parameters, "parameters cannot be null");

        this.parameters = parameters;
    }

    /**
     * Gets the apiClient used to construct the request's url.
     *
     * @return client used to generate this request's url
     */
    public @NonNull IAPIClient getAPIClient() {
        return this.apiClient;
    }

    /**
     * Sets the apiClient used to generate the request's URL.
     *
     * @param apiClient client needed by this request
     */
    public void setAPIClient(final @NonNull IAPIClient apiClient) {
        Preconditions.checkNotNull(apiClient, "apiClient cannot be null");

        this.apiClient = apiClient;
    }

    /**
     * Called when canceling a request.
     * Override subclasses to properly handle.
     */
    public abstract void onCancel();

    /**
     * Handles result delivery
     *
     * @param callback Action to be performed upon completion
     * @param result   The result of the parsing operation
     * @param <T>      The result's type
     */
    protected <T> void handleResult(final APICallback<T> callback, final T result) {
        // UI callbacks are posted to the main looper, and the cancel flag is checked when the post
        // runs rather than now, so a cancel between posting and running still suppresses delivery.
        if (callback instanceof UIThreadAPICallback) {
            // Build a UI handler
            Handler handler = new Handler(Looper.getMainLooper());

            // Post completion on the UI thread
            handler.post(() -> deliverResult(callback, result));
        } else {
            if (canceled) {
                return;
            }
            // Deliver completion on the current thread
            callback.onResponse(result);
        }
    }

    /**
     * Runs on the main thread for UI callbacks; it rechecks cancellation at delivery time.
     */
    private void deliverResult(final APICallback callback, final Object result) {
        if (canceled) {
            return;
        }
        callback.onResponse(result);
    }

    /**
     * Handles the result's error
     *
     * @param callback Action to be performed upon completion
     * @param error    The result's error detail
     */
    protected void handleError(final APICallback callback, final Error error) {
        // Errors follow the same thread and cancellation rules as results.
        if (callback instanceof UIThreadAPICallback) {
            // Build a UI handler
            Handler handler = new Handler(Looper.getMainLooper());

            // Post completion on the UI thread
            handler.post(() -> deliverError(callback, error));
        } else {
            if (canceled) {
                return;
            }
            // Deliver completion on the current thread
            callback.onError(error);
        }
    }

    private void deliverError(final APICallback callback, final Error error) {
        if (canceled) {
            return;
        }
        callback.onError(error);
    }
}
