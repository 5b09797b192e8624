package com.bradanor.velocityweather.Core.Requests;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.Operations.JSONArrayOperation;
import com.bradanor.velocityweather.Core.Models.ProductInstanceArray;
import com.bradanor.velocityweather.Core.Parsers.Miscellaneous.ProductInstanceParser;
import com.bradanor.velocityweather.Utilities.Preconditions;

import org.json.JSONArray;

/**
 * Retrieves the list of product's instance for a given product
 */
public class ProductInstancesRequest extends APIProductRequest {
    @NonNull
    private JSONArrayOperation operation;
    @NonNull
    private ProductInstanceParser parser;

    /**
     * Constructor
     * Uses the default limit and flags options
     *
     * @param productCode Product's code for which the product's instances need to be retrieved for
     * @param venue       For location based products, the venue is used to specify which locations will be used
     */
    public ProductInstancesRequest(@NonNull final String productCode, @NonNull final String venue) {
        // A limit of 0 means no "limit" parameter is sent, so the server default applies.
        this(productCode, venue, 0, 0);
    }

    /**
     * Constructor
     * Uses the default flags options
     *
     * @param productCode Product's code for which the product's instances need to be retrieved for
     * @param venue       For location based products, the venue is used to specify which locations will be used
     * @param limit       How much instances should be returned
     */
    public ProductInstancesRequest(@NonNull final String productCode, @NonNull final String venue,
                                   @IntRange(from = 0) int limit) {
        this(productCode, venue, limit, 0);
    }

    /**
     * Constructor
     *
     * @param productCode Product's code for which the product's instances need to be retrieved
     * @param venue       For location based products, the venue is used to specify which locations will be used
     * @param limit       How much instances should be returned
     * @param maxAge      Oldest instance wanted, in minutes; 0 sends no max_age
     */
    public ProductInstancesRequest(@NonNull final String productCode, @NonNull final String venue,
                                   @IntRange(from = 0) int limit, int maxAge) {
        super("meta/tiles/product-instances/" + productCode + "/" + venue,
                buildParameters(limit, maxAge));

        // The parser also receives the limit, so it can trim what the server returns.
        this.parser = new ProductInstanceParser(0, limit);
        this.operation = new JSONArrayOperation();
    }

    /**
     * Executes the request to retrieve product instances
     *
     * @param callback Action to be performed upon completion
     */
    public void executeAsync(@NonNull final APICallback<ProductInstanceArray> callback) {
        Preconditions.checkNotNull(callback, "callback cannot be null");

        String url = getUrl();
        this.operation.executeAsync(url, new APICallback<JSONArray>() {
            @Override
            public void onResponse(@NonNull JSONArray data) {
                parseResponse(data);
            }

            public void parseResponse(@NonNull JSONArray data) {
                parseAndDeliver(callback, data);
            }

            @Override
            public void onError(@NonNull Error error) {
                handleError(callback, error);
            }
        });
    }

    /**
     * Parses the JSON payload and delivers the result
     *
     * @param callback Action to be performed upon completion
     * @param data     JSON data to be parsed
     */
    private void parseAndDeliver(@NonNull final APICallback<ProductInstanceArray> callback, @NonNull final JSONArray data) {

        // An empty array is reported as an error as well, so success always carries at least one
        // instance.
        ProductInstanceArray result = this.parser.parse(data);

        if (result != null && !result.isEmpty()) {
            handleResult(callback, result);
        } else {
            handleError(callback, new Error("Parser return null or empty array"));
        }
    }

    @Override
    public void onCancel() {
        this.operation.cancel();
    }

    /**
     * Builds the request parameters
     *
     * @param limit How many product instances should be returned.
     * @return The built parameters.
     */
    private static APIParameters buildParameters(@IntRange(from = 0) int limit, int maxAge) {
        // Zero leaves out "limit"; any positive value, e.g. 5, becomes limit=5.
        APIParameters parameters = limit == 0 ? new APIParameters() : new APIParameters("limit", String.valueOf(limit));
        if (maxAge > 0) parameters.put("max_age", maxAge);
        return parameters;
    }
}
