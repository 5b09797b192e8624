package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineForecastArray;
import com.bradanor.velocityweather.Core.Models.MarineZone.MarineZoneArray;
import com.bradanor.velocityweather.Core.Parsers.MarineZone.MarineForecastParser;
import com.bradanor.velocityweather.Core.Parsers.MarineZone.MarineZoneParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

/**
 * Class that provides methods to query marine zone information
 * from the Velocity Weather API. Each method builds a {@link TextProductRequest} with the
 * endpoint, the query parameters and the parser that turns the response into model objects.
 *
 */

public class APIMarineZone extends APIBase {

    /**
     * Asynchronously returns a list of US Marine Zone information
     *
     * @return Marine zone array
     */
    public TextProductRequest<MarineZoneArray> getUSMarineZones() {

        return new TextProductRequest<>("reports/forecast/marine/us/zones/all", null, new MarineZoneParser());
    }

    /**
     * Asynchronously returns US Marine Zone information for a specific (unique) identifier
     *
     * @param nwsOfficeId National Weather Service Office ID
     * @return Marine zone array
     */
    public TextProductRequest<MarineZoneArray> getUSMarineZones(@NonNull String nwsOfficeId) {
        Preconditions.checkNotNull(nwsOfficeId,"nwsOfficeId cannot be null");

        // The office ID is appended to the path as it is, without encoding.
        String url = "reports/forecast/marine/us/zones/id/" + nwsOfficeId;
        return new TextProductRequest<>(url, null, new MarineZoneParser());
    }

    /**
     * Asynchronously returns a list of US Marine forecasts
     *
     * @return US Marine forecast array
     */
    public TextProductRequest<MarineForecastArray> getUSMarineForecasts() {

        return new TextProductRequest<>("reports/forecast/marine/us/all", null, new MarineForecastParser());
    }

    /**
     * Asynchronously returns a list of US Marine forecasts based on coordinate point
     *
     * @param coordinate geographic coordinate
     * @return US Marine forecast array
     */
    public TextProductRequest<MarineForecastArray> getUSMarineForecasts(@NonNull LatLng coordinate) {
        Preconditions.checkNotNull(coordinate,"coordinate cannot be null");

        APIParameters parameters = new APIParameters();
        // Double.toString gives full precision and never uses a comma, whatever the locale.
        parameters.put("lat", Double.toString(coordinate.latitude));
        parameters.put("lon", Double.toString(coordinate.longitude));

        return new TextProductRequest<>("reports/forecast/marine/us/point", parameters, new MarineForecastParser());
    }

}
