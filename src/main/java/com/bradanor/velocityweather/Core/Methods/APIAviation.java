package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.Aviation.AirSigMetArray;
import com.bradanor.velocityweather.Core.Models.Aviation.AircraftReportsArray;
import com.bradanor.velocityweather.Core.Models.Aviation.Airport;
import com.bradanor.velocityweather.Core.Models.Aviation.AirportsArray;
import com.bradanor.velocityweather.Core.Models.Aviation.AreaForecastZonesArray;
import com.bradanor.velocityweather.Core.Models.Aviation.AreaForecastsZone;
import com.bradanor.velocityweather.Core.Models.Aviation.NOTAMArray;
import com.bradanor.velocityweather.Core.Models.Aviation.NOTAMStation;
import com.bradanor.velocityweather.Core.Models.Aviation.SIGWXArray;
import com.bradanor.velocityweather.Core.Models.Aviation.TAF;
import com.bradanor.velocityweather.Core.Models.Aviation.TAFArray;
import com.bradanor.velocityweather.Core.Models.Aviation.TFRArray;
import com.bradanor.velocityweather.Core.Models.Aviation.VolcanicEruptionArray;
import com.bradanor.velocityweather.Core.Models.Aviation.WindsAndTemperaturesArray;
import com.bradanor.velocityweather.Core.Parsers.Aviation.AirSigMetParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.AircraftReportIParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.AirportParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.AreaForecastsZoneParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.NOTAMStationParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.SIGWXIParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.TAFParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.TFRParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.VolcanicEruptionParser;
import com.bradanor.velocityweather.Core.Parsers.Aviation.WindsAndTemperaturesAloftParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class that provides methods to query aviation-related information
 * from the Velocity Weather API. Each method builds a {@link TextProductRequest} with the
 * endpoint, the query parameters and the parser that turns the response into model objects.
 *
 */
public class APIAviation extends APIBase{

    /**
     * Asynchronously gets the airport information from airportId
     *
     * @param identifier the (unique) identifier for the airport
     * @return metadata for the airport
     * @throws IllegalArgumentException if identifier is null
     */
    public TextProductRequest<Airport> getAirportStation(@NonNull String identifier) {
        Preconditions.checkNotNull(identifier, "identifier cannot be null");

        // The identifier is appended unencoded, so characters like '/' or '?' change the requested
        // path.
        String url = "reports/airport/station/" + identifier;
        return new TextProductRequest<>(url, null, new AirportParser());
    }

    /**
     * Asynchronously gets a list of airports
     *
     * @param northWest north-west coordinate
     * @param southEast south-east coordinate
     * @return the list of airports
     * {@link NullPointerException} if north-west coordinate or south-east coordinate is null
     */
    public TextProductRequest<AirportsArray> getAirports(@NonNull LatLng northWest, @NonNull LatLng southEast) {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");

        // The corner-based constructor supplies the region parameters, so the two corners must not
        // be swapped.
        APIParameters parameters = new APIParameters(northWest, southEast);

        return new TextProductRequest<>("reports/airport/region", parameters, new AirportParser());
    }

    /**
     * Asynchronously gets a list of airports
     *
     * @param coordinate center point
     * @param radius     area radius
     * @return the list of airports
     */
    public TextProductRequest<AirportsArray> getAirports(@NonNull LatLng coordinate, int radius) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");

        APIParameters parameters = new APIParameters();
        parameters.put("lat", String.valueOf(coordinate.latitude));
        parameters.put("lon", String.valueOf(coordinate.longitude));
        // The radius is an int here, so it is sent without a decimal point, while the aircraft
        // report and TAF radius overloads send a float such as "5.0".
        parameters.put("radius", String.valueOf(radius));

        return new TextProductRequest<>("reports/airport/radius", parameters, new AirportParser());
    }

    /**
     * Asynchronously gets a list of airports
     *
     * @return the list of airports
     */
    public TextProductRequest<AirportsArray> getAirports() {
        return new TextProductRequest<>("reports/airport/all", null, new AirportParser());
    }


    /**
     * Asynchronously gets all aircraft reports
     *
     * @return the list of aircraft reports
     */
    public TextProductRequest<AircraftReportsArray> getAircraftReports() {
        // Unlike the other "all" requests this one passes empty parameters instead of null.
        return new TextProductRequest<>("reports/aircraft_report/all", new APIParameters(), new AircraftReportIParser());
    }


    /**
     * Asynchronously gets a list of aircraft reports
     *
     * @param northWest north-west coordinate
     * @param southEast south-east coordinate
     * @return the list of report entries
     * @throws IllegalArgumentException if north-west coordinate or south-east coordinate is null
     */
    public TextProductRequest<AircraftReportsArray> getAircraftReports(@NonNull LatLng northWest, @NonNull LatLng southEast) {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");

        APIParameters parameters = new APIParameters(northWest, southEast);

        return new TextProductRequest<>("reports/aircraft_report/region", parameters, new AircraftReportIParser());

    }

    /**
     * Asynchronously gets a list of aircraft reports
     *
     * @param coordinate center point
     * @param radius     area radius
     * @return the list of report entries
     * {@link NullPointerException} if coordinate is null
     */
    public TextProductRequest<AircraftReportsArray> getAircraftReports(@NonNull LatLng coordinate, float radius) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");

        APIParameters parameters = new APIParameters();
        parameters.put("lat", String.valueOf(coordinate.latitude));
        parameters.put("lon", String.valueOf(coordinate.longitude));
        parameters.put("radius", String.valueOf(radius));

        return new TextProductRequest<>("reports/aircraft_report/radius", parameters, new AircraftReportIParser());

    }

    /**
     * Asynchronously gets the area forecast zones
     *
     * @return the area forecast zones
     */
    public TextProductRequest<AreaForecastZonesArray> getAreaForecastsZones() {
        return new TextProductRequest<>("reports/area_forecasts/all", null, new AreaForecastsZoneParser());
     }

    /**
     * Asynchronously gets the area forecast
     *
     * @param identifier the (unique) identifier for the area
     * @return the area forecast
     * @throws NullPointerException if identifier is null
     */
    public TextProductRequest<AreaForecastsZone> getAreaForecast(String identifier) {
        Preconditions.checkNotNull(identifier, "identifier cannot be null");

        String url = "reports/area_forecasts/station/" + identifier;
        return new TextProductRequest<>(url, null, new AreaForecastsZoneParser());
     }

    /**
     * Asynchronously gets the list of domestic significant weather
     *
     * @return the list of significant weather
     */
    public TextProductRequest<AirSigMetArray> getAirSigMetDomesticReports(){
        return new TextProductRequest<>("reports/airsigmet/all", null, new AirSigMetParser());
     }

    /**
     * Asynchronously gets the domestic significant weather at a point since a date
     *
     * @param coordinate geographical coordinate
     * @param from       starting date
     * @return list of weather
     * @throws NullPointerException if coordinate or date are null
     */
    public TextProductRequest<AirSigMetArray> getAirSigMetDomesticReports(@NonNull LatLng coordinate, @NonNull Date from) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(from, "Date from cannot be null");

        APIParameters parameters = new APIParameters();
        parameters.put("lat", String.valueOf(coordinate.latitude));
        parameters.put("lon", String.valueOf(coordinate.longitude));
        // The date goes out in the shared UTC format, for example "2020-01-02T03:04:05Z".
        parameters.put("from", getBaronDateFormat(from));

        return new TextProductRequest<>("reports/airsigmet/point", parameters, new AirSigMetParser());
     }

    /**
     * Asynchronously gets a list of international significant weather
     *
     * @return list of international significant weather
     */
    public TextProductRequest<AirSigMetArray> getAirSigMetInternationalReports() {
       // The international reports use the "airmets_and_sigmets" path, not "airsigmet" as the
       // domestic ones do.
       return new TextProductRequest<>("reports/airmets_and_sigmets/all", null, new AirSigMetParser());
     }

    /**
     * Asynchronously gets the international significant weather at a point since a date
     *
     * @param coordinate geographical coordinate
     * @param from       starting date
     * @return list of international significant weather
     * {@link NullPointerException} if geographical coordinate or date are null
     */
    public TextProductRequest<AirSigMetArray> getAirSigMetInternationalReports(@NonNull LatLng coordinate, @NonNull Date from) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(from, "Date from cannot be null");

        APIParameters parameters = new APIParameters();
        parameters.put("lat", String.valueOf(coordinate.latitude));
        parameters.put("lon", String.valueOf(coordinate.longitude));
        parameters.put("from", getBaronDateFormat(from));

        return new TextProductRequest<>("reports/airmets_and_sigmets/point", parameters, new AirSigMetParser());
     }

    /**
     * Asynchronously gets the list of TAFs (Terminal Aerodrome Forecasts)
     *
     * @return the list of TAFs
     */
    public TextProductRequest<TAFArray> getTAFs() {
        return new TextProductRequest<>("reports/taf/all", null, new TAFParser());
    }

    /**
     * Asynchronously gets a list of TAFs (Terminal Aerodrome Forecasts)
     *
     * @param northWest geographical coordinate
     * @param southEast geographical coordinate
     * @return the list of TAFs
     * {@link NullPointerException} if geographical coordinates are null
     */
    public TextProductRequest<TAFArray> getTAFs(@NonNull LatLng northWest, @NonNull LatLng southEast) {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");

        APIParameters parameters = new APIParameters(northWest, southEast);

        return new TextProductRequest<>("reports/taf/region", parameters, new TAFParser());
     }

    /**
     * Asynchronously gets a list of TAFs (Terminal Aerodrome Forecasts)
     *
     * @param coordinate area coordinate
     * @param radius     area radius
     * @return the list of TAFs
     * {@link NullPointerException} if area coordinates are null
     */
    public TextProductRequest<TAFArray> getTAFs(@NonNull LatLng coordinate, float radius) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");

        APIParameters parameters = new APIParameters();
        parameters.put("lat", String.valueOf(coordinate.latitude));
        parameters.put("lon", String.valueOf(coordinate.longitude));
        parameters.put("radius", String.valueOf(radius));

        return new TextProductRequest<>("reports/taf/radius", parameters, new TAFParser());
     }

    /**
     * Asynchronously gets the TAF (Terminal Aerodrome Forecast) of an airport
     *
     * @param identifier the (unique) identifier for the airport
     * @return the TAF for the airport
     * @throws NullPointerException if identifier is null
     */
    public TextProductRequest<TAF> getTAF(String identifier) {
        Preconditions.checkNotNull(identifier, "identifier cannot be null");

        String url = "reports/taf/station/" + identifier;
        return new TextProductRequest<>(url, null, new TAFParser());
     }

    /**
     * Asynchronously gets a list of TFRs (Temporary flight restrictions)
     * Special flight rules are in effect (special security or disaster and
     * hazard relief operations are conducted).
     * @return the list of TFRs
     */
    public TextProductRequest<TFRArray> getTFRs() {
        return new TextProductRequest<>("reports/tfr/all", null, new TFRParser());
     }

    /**
     * Asynchronously gets the list of TFRs (Temporary flight restrictions)
     * Special flight rules are in effect (special security or disaster and
     * hazard relief operations are conducted).
     * @param coordinate the area coordinates
     * @param from       the date to start
     * @return the list of TFRs
     */
    public TextProductRequest<TFRArray> getTFRs(@NonNull LatLng coordinate, @NonNull Date from) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(from, "Date from cannot be null");

        APIParameters parameters = new APIParameters();
        parameters.put("lat", String.valueOf(coordinate.latitude));
        parameters.put("lon", String.valueOf(coordinate.longitude));
        parameters.put("from", getBaronDateFormat(from));

        return new TextProductRequest<>("reports/tfr/point", parameters, new TFRParser());
     }


    /**
     * Asynchronously gets the list of SIGWXs (Significant Weather (SIGWX) Charts)
     * @return the list of SIGWX entries
     */
    public TextProductRequest<SIGWXArray> getSIGWXs() {

        return new TextProductRequest<>("reports/sigwx_chart/all", null, new SIGWXIParser());
     }

    /**
     * Asynchronously gets the NOTAM report
     *
     * @param identifier the (unique) identifier for the airport
     * @return the NOTAM report
     * @throws NullPointerException if identifier is null
     */
    public TextProductRequest<NOTAMStation> getNOTAMStation(String identifier) {
        Preconditions.checkNotNull(identifier, "identifier cannot be null");

        String url = "reports/notam/station/" + identifier;
        return new TextProductRequest<>(url, null, new NOTAMStationParser());
     }

    /**
     * Asynchronously gets a list of NOTAM (Notices to Air) reports
     *
     * @param northWest north-west coordinate
     * @param southEast south-east coordinate
     * @return list of NOTAM reports
     * {@link NullPointerException} if geographical coordinates are null
     */
    public TextProductRequest<NOTAMArray> getNOTAMs(@NonNull LatLng northWest, @NonNull LatLng southEast) {
        Preconditions.checkNotNull(northWest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southEast, "South-East coordinate cannot be null");

        APIParameters parameters = new APIParameters(northWest, southEast);

        // This region request uses the plural "notams" path, while the other NOTAM requests use
        // "notam".
        return new TextProductRequest<>("reports/notams/region", parameters, new NOTAMStationParser());
     }

    /**
     * Asynchronously gets a list of NOTAM (Notices to Air) reports
     *
     * @param coordinate geographical coordinates
     * @param radius     area radius
     * @return list of NOTAM reports
     * {@link NullPointerException} if geographical coordinates are null
     */
    public TextProductRequest<NOTAMArray> getNOTAMs(@NonNull LatLng coordinate, int radius) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");

        APIParameters parameters = new APIParameters();
        parameters.put("lat", String.valueOf(coordinate.latitude));
        parameters.put("lon", String.valueOf(coordinate.longitude));
        parameters.put("radius", String.valueOf(radius));

        return new TextProductRequest<>("reports/notam/radius", parameters, new NOTAMStationParser());
     }

    /**
     * Asynchronously gets a list of NOTAM (Notices to Air) reports
     *
     * @return list of NOTAM reports
     */
    public TextProductRequest<NOTAMArray> getNOTAMs() {
        return new TextProductRequest<>("reports/notam/all", null, new NOTAMStationParser());
     }

    /**
     * Asynchronously gets a list of volcanic eruptions at a point since a date
     *
     * @return list of volcanic eruptions
     */
    public TextProductRequest<VolcanicEruptionArray> getVolcanicEruptions(@NonNull LatLng coordinate, @NonNull Date from) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        Preconditions.checkNotNull(from, "Date from cannot be null");

        APIParameters parameters = new APIParameters();
        // Fixed at five decimals with Locale.US, so a locale with a comma decimal separator cannot
        // alter the number; 12.3456789 becomes "12.34568".
        parameters.put("lon", String.format(Locale.US, "%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US, "%.5f", coordinate.latitude));
        // This endpoint takes the time rounded down to the hour, e.g. "2020-01-02T03Z", not the
        // full timestamp used by getBaronDateFormat.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        parameters.put("from", df.format(from));

        return new TextProductRequest<>("reports/volcanic_eruption/point", parameters, new VolcanicEruptionParser());
     }

    /**
     * Asynchronously gets a list of volcanic eruptions
     *
     * @return list of volcanic eruptions
     */
    public TextProductRequest<VolcanicEruptionArray> getVolcanicEruptions() {
        return new TextProductRequest<>("reports/volcanic_eruption/all", null, new VolcanicEruptionParser());
     }

    /**
     * Asynchronously gets the winds and temperatures aloft.
     *
     * @return the winds and temperatures aloft
     */
    public TextProductRequest<WindsAndTemperaturesArray> getWindsAndTemperaturesAlofts() {
        return new TextProductRequest<>("reports/winds_and_temperatures_aloft/all", null, new WindsAndTemperaturesAloftParser());
    }

}
