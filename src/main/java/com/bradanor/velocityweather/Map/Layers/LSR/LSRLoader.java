/*
 * Fetches local storm reports for a time range through the VelocityWeatherAPI observation service
 * and reports the outcome to a LoadLSRCallback. The request it starts is kept so that cancel can
 * stop it.
 */
package com.bradanor.velocityweather.Map.Layers.LSR;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReportArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;

import java.util.Date;

public class LSRLoader implements LSRLayerContract.Loader {
    private TextProductRequest<LocalStormReportArray> request;

    @Override
    public void getLSRs(@NonNull Date startDate, @NonNull Date endDate, @NonNull final LSRLayerContract.LoadLSRCallback aCallback) {
        //	Fetch the LSR data.
        request = VelocityWeatherAPI.observation().getLocalStormReports(startDate, endDate);
        // On success the whole response array goes to onLSRLoaded. Any error becomes
        // onDataNotAvailable, and no error details are passed on.
        request.executeAsync(new UIThreadAPICallback<LocalStormReportArray>() {
            @Override
            public void onResponse(@NonNull LocalStormReportArray response) {
                deliverLSRs(response);
            }

            public void deliverLSRs(@NonNull LocalStormReportArray aLSRData) {
                aCallback.onLSRLoaded(aLSRData);
            }

            @Override
            public void onError(@NonNull Error error) {
                //	Notify the calling layer that the load failed.
                aCallback.onDataNotAvailable();
            }
        });
    }

    @Override
    public void cancel() {
        // Only the latest request started by getLSRs is stored, so only that one is cancelled.
        // Before any call, this does nothing.
        if (request != null) request.cancel();
    }
}
