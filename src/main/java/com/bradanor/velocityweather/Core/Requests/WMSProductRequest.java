package com.bradanor.velocityweather.Core.Requests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Requests one PNG image of a product instance over a box (an animation frame), sized in pixels.
 * The box goes as bbox=west,south,east,north in Web Mercator metres (EPSG:3857).
 */
public final class WMSProductRequest extends DataProductRequest {
    private static final double HALF_WORLD = 20037508.342789244;

    /**
     * @param forecastTime the forecast's issued time for forecast products, in the path in place of
     *                     the time code, which then goes as valid_time; null for real-time data
     */
    public WMSProductRequest(@NonNull String code, @NonNull String config, @NonNull String timeCode, @Nullable String forecastTime,
                             @NonNull LatLng southWest, @NonNull LatLng northEast, int width, int height) {
        super(SDKConfiguration.getAPIHostController(),
                String.format(Locale.US, "wms/%s+%s+%s", code, config, forecastTime != null && !forecastTime.isEmpty() ? forecastTime : timeCode),
                buildParameters(timeCode, forecastTime, southWest, northEast, width, height));
    }

    private static APIParameters buildParameters(String timeCode, String forecastTime, LatLng southWest, LatLng northEast, int width, int height) {
        double west = x(southWest.longitude), east = x(northEast.longitude);
        // A box across the antimeridian ends east of the world's edge.
        if (east <= west) east += 2 * HALF_WORLD;
        APIParameters parameters = new APIParameters("bbox", String.format(Locale.US, "%.2f,%.2f,%.2f,%.2f",
                west, y(southWest.latitude), east, y(northEast.latitude)));
        parameters.put("width", width);
        parameters.put("height", height);
        if (forecastTime != null && !forecastTime.isEmpty()) parameters.put("valid_time", timeCode);
        return parameters;
    }

    private static double x(double longitude) {
        return longitude * HALF_WORLD / 180;
    }

    private static double y(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)) * HALF_WORLD / Math.PI;
    }
}
