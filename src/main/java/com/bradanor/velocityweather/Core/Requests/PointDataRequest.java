/*
 * Queries a product's value at a single coordinate and delivers it as a PointQuery. The
 * constructor builds the path and lat/lon parameters and creates a PointQueryParser for the
 * product code. executeAsync fetches JSON through a JSONObjectOperation, and parseAndDeliver
 * parses it and routes the outcome through ProductRequest's handleResult or handleError, which
 * skip delivery once the request is canceled.
 */
package com.bradanor.velocityweather.Core.Requests;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APICallback;
import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Client.Operations.JSONObjectOperation;
import com.bradanor.velocityweather.Core.Models.PointQuery.PointQuery;
import com.bradanor.velocityweather.Core.Parsers.PointQuery.PointQueryParser;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class PointDataRequest extends APIProductRequest {
    @NonNull private JSONObjectOperation operation;
    @NonNull private PointQueryParser parser;

    /**
     * Initialize a point query request
     * @param productCode The product's code (ie. RADT, RADA, JSR, BSR, CSC, BSC)
     * @param config The requested style ie: 'CBR' for base reflectivity
     * @param time The product's time
     * @param validTime Optional valid time of the query
     * @param coordinate Coordinates within the product presence bounds
     */
    public PointDataRequest(@NonNull String productCode,
                            @NonNull String config,
                            @NonNull String time,
                            @Nullable String validTime,
                            @NonNull LatLng coordinate) {
        // For example, code RADT, config CBR and time T give the path "point/RADT/CBR/T", with the
        // coordinate sent as query parameters.
        super("point/" + productCode + "/" + config + "/" + time, buildParameters(validTime, coordinate));

        Preconditions.checkNotNull(productCode, "productCode cannot be null");
        Preconditions.checkNotNull(config, "productConfig cannot be null");
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(time, "time cannot be null");

        this.parser = new PointQueryParser(productCode);
        this.operation = new JSONObjectOperation();
    }

    public void executeAsync(@NonNull APICallback<PointQuery> callback) {
        Preconditions.checkNotNull(callback, "callback cannot be null");

        String url = getUrl();
        // The anonymous callback only forwards success to parseAndDeliver and failure to
        // handleError, so the delivery rules stay in one place.
        this.operation.executeAsync(url, new APICallback<JSONObject>() {
            @Override
            public void onResponse(@NonNull JSONObject data) {
                parseResponse(data);
            }

            public void parseResponse(@NonNull JSONObject data) {
                parseAndDeliver(data, callback);
            }

            @Override
            public void onError(@NonNull Error error) {
                handleError(callback, error);
            }
        });
    }

    private void parseAndDeliver(@NonNull JSONObject data, @NonNull APICallback<PointQuery> callback) {
        // The parser is built with this request's product code, and its result is cast to
        // PointQuery.
        PointQuery result = (PointQuery) this.parser.parse(data);

        if (result != null) {
            handleResult(callback, result);
        } else {
            // A null parse is reported as an error so the caller always gets exactly one of
            // onResponse or onError.
            handleError(callback, new Error("parser returned null"));
        }
    }

    @Override
    public void onCancel() {
        // Stops the in-flight operation. cancel in ProductRequest has already set the flag that
        // suppresses any late delivery.
        this.operation.cancel();
    }

    /**
     * Builds the request's parameters.
     * @param validTime Optional valid time of query
     * @param coordinate Coordinate of query
     */
    private static APIParameters buildParameters(@Nullable String validTime, @NonNull LatLng coordinate) {
        APIParameters returnValue = new APIParameters();
        // Double.toString writes the full value, so latitude 45.5 becomes "45.5" and longitude
        // -73.25 becomes "-73.25".
        returnValue.put("lat", Double.toString(coordinate.latitude));
        returnValue.put("lon", Double.toString(coordinate.longitude));
        // Both null and an empty string leave out valid_time, so the server applies its own
        // default.
        if (!TextUtils.isEmpty(validTime)) {
            returnValue.put("valid_time", validTime);
        }
        return returnValue;
    }
}
