package com.bradanor.velocityweather.Utilities;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.google.android.gms.maps.model.LatLng;

/**
 * Place lookups for the map layers through the geocoding API; answers arrive on the main thread.
 */
public final class Geocoder {

    public interface OnGeocodeCompletionCallback {
        void onComplete(PlacemarkArray placemarks);

        void onDataNotAvailable();
    }

    private Geocoder() { }

    /**
     * The city nearest the coordinate.
     */
    public static void reverseGeocodeCoordinate(@NonNull LatLng coordinate, @NonNull OnGeocodeCompletionCallback callback) {
        VelocityWeatherAPI.geocode().getCities(coordinate).executeAsync(forward(callback, false));
    }

    /**
     * The places named by the text; the request is returned so it can be cancelled.
     */
    @NonNull
    public static TextProductRequest<PlacemarkArray> geocodeAddressString(@NonNull String address, @NonNull OnGeocodeCompletionCallback callback) {
        TextProductRequest<PlacemarkArray> request = VelocityWeatherAPI.geocode().getGeocodeByCityName(address);
        request.executeAsync(forward(callback, true));
        return request;
    }

    /**
     * For a search, an answer without places (TextProductRequest.PARSER_RETURNED_NULL) completes with
     * an empty list; other errors report no data.
     */
    private static UIThreadAPICallback<PlacemarkArray> forward(final OnGeocodeCompletionCallback callback, final boolean search) {
        return new UIThreadAPICallback<PlacemarkArray>() {
            @Override
            public void onResponse(@NonNull PlacemarkArray placemarks) {
                callback.onComplete(placemarks);
            }

            @Override
            public void onError(@NonNull Error error) {
                if (search && TextProductRequest.PARSER_RETURNED_NULL.equals(error.getMessage())) callback.onComplete(new PlacemarkArray());
                else callback.onDataNotAvailable();
            }
        };
    }
}
