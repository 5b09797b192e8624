package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.UTCOffset;
import com.bradanor.velocityweather.Core.Parsers.Miscellaneous.PlacemarkParser;
import com.bradanor.velocityweather.Core.Parsers.Miscellaneous.UTCOffsetParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Class that provides methods to query geographical information
 * from the Velocity Weather API. Each method builds a {@link TextProductRequest} with the
 * endpoint, the query parameters and the parser that turns the response into model objects.
 *
 */

public class APIGeocode extends APIBase{

    /**
     * Asynchronously gets geocode information from city name
     *
     * @param name city name
     * @return geocode information of the given city name
     * @throws NullPointerException if name is null
     */
    public TextProductRequest<PlacemarkArray> getGeocodeByCityName(@NonNull String name) {
        Preconditions.checkNotNull(name, "name cannot be null");

        APIParameters parameters = new APIParameters();
        // The name is put in as it is; encoding, if any, is left to the request.
        parameters.put("name", name);

        return new TextProductRequest<>("reports/geocode/city.json", parameters, new PlacemarkParser());
    }

    /**
     * Asynchronously gets geocode information from ip address
     *
     * @return geocode information of the given ip address
     */
    public TextProductRequest<PlacemarkArray> getGeocodeByIpAddress() {
        APIParameters parameters = new APIParameters();

        return new TextProductRequest<>("reports/geocode/ipaddress", parameters, new PlacemarkParser());
    }

    /**
     * Asynchronously gets geocode information from a zip code
     *
     * @param zip zip code
     * @return geocode information of the given zip code
     */
    public TextProductRequest<PlacemarkArray> getGeocodeByZip(int zip) {
        APIParameters parameters = new APIParameters();
        // Five digits, so 2108 goes out as "02108".
        parameters.put("zip", String.format(Locale.US, "%05d", zip));

        return new TextProductRequest<>("reports/geocode/zip", parameters, new PlacemarkParser());
    }

    /**
     * Asynchronously gets the UTCOffset from a specific coordinate and date
     *
     * @param coordinate geographical coordinates
     * @param utcOffsetDate the date used to perform the lookup
     * @return the utcoffset as a data model
     * @throws NullPointerException if geographical coordinates or date are null
     */
    public TextProductRequest<UTCOffset> getUTCOffset(@NonNull LatLng coordinate, Date utcOffsetDate) {
        Preconditions.checkNotNull(coordinate,"coordinate cannon be null");
        // This throws even though the date parameter has no @NonNull annotation.
        Preconditions.checkNotNull(utcOffsetDate,"utc cannon be null");

        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        parameters.put("utc", getBaronDateFormat(utcOffsetDate));

        return new TextProductRequest<>("reports/utcoffset/datetime", parameters, new UTCOffsetParser());
     }

    /**
     * Asynchronously gets a list of city placemarks, based on a city name
     *
     * @param name city name
     * @return list of city placemarks matching the name.
     * @throws NullPointerException if name is null
     */
    public TextProductRequest<PlacemarkArray> getCities(@NonNull String name) {
        Preconditions.checkNotNull(name,"name cannon be null");

        APIParameters parameters = new APIParameters();
        parameters.put("name", name);

        return new TextProductRequest<>("reports/city/name", parameters, new PlacemarkParser());
    }

    /**
     * Asynchronously gets a list of city placemarks, based on a city name
     *
     * @param name        city name
     * @param countryCode country code
     * @return list of city placemarks matching the name and country.
     * @throws NullPointerException if name or country code is null
     */
    public TextProductRequest<PlacemarkArray> getCities(@NonNull String name, @NonNull String countryCode) {
        Preconditions.checkNotNull(name,"name cannon be null");
        Preconditions.checkNotNull(countryCode,"countryCode cannon be null");

        APIParameters parameters = new APIParameters();
        parameters.put("name", name);
        parameters.put("country_code", countryCode);

        return new TextProductRequest<>("reports/city/name", parameters, new PlacemarkParser());
    }

    /**
     * Asynchronously gets a list of nearest city placemark, based on geographical coordinates
     *
     * @param point geographical coordinates
     * @return list of city placemarks based on geographical coordinates.
     * @throws NullPointerException if geographical coordinates are null
     */
    public TextProductRequest<PlacemarkArray> getCities(@NonNull LatLng point) {
        Preconditions.checkNotNull(point,"coordinate cannon be null");

        APIParameters parameters = new APIParameters();
        parameters.put("lat", Double.toString(point.latitude));
        parameters.put("lon", Double.toString(point.longitude));

        return new TextProductRequest<>("reports/city/nearest", parameters, new PlacemarkParser());
    }

    /**
     * Asynchronously gets the placemark or list of placemarks based on a geographical shape
     *
     * @param points geographical coordinates
     * @return placemark or list of placemarks that belong (fall) in the specified geographical shape
     * @throws NullPointerException if geographical coordinates are null.
     * @throws IllegalArgumentException if there are no points.
     */
    public TextProductRequest<PlacemarkArray> getCities(@NonNull @Size(min = 1L) List<LatLng> points) {
        Preconditions.checkNotNull(points,"points cannon be null");
        if(points.isEmpty()) throw new IllegalArgumentException("points cannot be empty") ;

        // Each point is written as longitude first, then latitude, with six decimals, and points
        // are joined by '|'. For example (lon 1, lat 2) and (3, 4) become
        // "1.000000,2.000000|3.000000,4.000000".
        StringBuilder strbld = new StringBuilder(String.format(Locale.US,"%f,%f", points.get(0).longitude, points.get(0).latitude));
        for (int i = 1; i < points.size(); i++){
            strbld.append(String.format(Locale.US,"|%f,%f", points.get(i).longitude, points.get(i).latitude));
        }

        APIParameters parameters = new APIParameters();
        // APIParameters URL-encodes the shape, as it does every value.
        parameters.put("shape", strbld.toString());

        return new TextProductRequest<>("reports/city/shape", parameters, new PlacemarkParser());
    }

}
