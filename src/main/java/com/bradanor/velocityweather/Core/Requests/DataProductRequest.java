/*
 * Base for requests that fetch raw bytes rather than parsed JSON. The URL comes from
 * ProductRequest.getUrl, and a DataOperation made in the constructor performs the blocking fetch.
 */
package com.bradanor.velocityweather.Core.Requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.IHostsController;
import com.bradanor.velocityweather.Core.Client.Operations.DataOperation;

/**
 * Request class for A.P.I. data types
 */
public abstract class DataProductRequest extends ProductRequest {
    private DataOperation operation;

    public DataProductRequest(@NonNull IHostsController hostsController,
                              @NonNull String path,
                              @Nullable APIParameters parameters) {
        super(hostsController, path, parameters);

        operation = new DataOperation();
    }

    /**
     * Blocks the calling thread until DataOperation returns the body for the signed URL, which may
     * be null.
     */
    @Nullable
    public byte[] executeSync() {
        String url = getUrl();

        return this.operation.executeSync(url);
    }

    @Override
    public void onCancel() {
        this.operation.cancel();
    }
}
