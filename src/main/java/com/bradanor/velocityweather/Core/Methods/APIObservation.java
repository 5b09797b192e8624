package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.APIList;
import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Core.Models.Observation.BuoyArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Models.Observation.EarthquakeArray;
import com.bradanor.velocityweather.Core.Models.Observation.LightningStrikeArray;
import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReportArray;
import com.bradanor.velocityweather.Core.Models.Observation.Ship;
import com.bradanor.velocityweather.Core.Models.Observation.ShipArray;
import com.bradanor.velocityweather.Core.Parsers.Observation.BuoyParser;
import com.bradanor.velocityweather.Core.Parsers.Observation.ConditionParser;
import com.bradanor.velocityweather.Core.Parsers.Observation.EarthquakeParser;
import com.bradanor.velocityweather.Core.Parsers.Observation.LightningStrikeParser;
import com.bradanor.velocityweather.Core.Parsers.Observation.LocalStormReportParser;
import com.bradanor.velocityweather.Core.Parsers.Observation.ShipParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * SimpleDateFormat instances are created per call and never shared, because the class is not
 * thread-safe.
 */
@SuppressWarnings({"SimpleDateFormat", "WeakerAccess"})
public class APIObservation extends APIBase {

    /**
     * Gets Buoys information within the defined region.
     *
     * @param northwest The northwest bound.
     * @param southeast The southeast bound.
     * @return The {@link TextProductRequest<BuoyArray>)}
     * @throws NullPointerException When northwest or southeast parameter is null.
     */
    public TextProductRequest<BuoyArray> getBuoys(@NonNull LatLng northwest, @NonNull LatLng southeast) {
        Preconditions.checkNotNull(northwest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southeast, "South-East coordinate cannot be null");
        APIParameters parameters = new APIParameters(northwest, southeast);
        String path = "reports/buoy/region";
        return new TextProductRequest<>(path, parameters, new BuoyParser());
    }

    /**
     * Gets Buoy information at the defined stationId station.
     *
     * @param stationId The stationId station where to get data.
     * @return The {@link TextProductRequest<Buoy>)}
     * @throws NullPointerException When stationId parameter is null.
     */
    public TextProductRequest<Buoy> getBuoy(@NonNull String stationId) {
        Preconditions.checkNotNull(stationId, "stationId cannot be null");
        String path = "reports/buoy/station/" + stationId;
        // A station lookup sends no query parameters at all, rather than an empty set.
        return new TextProductRequest<>(path, null, new BuoyParser());
    }

    /**
     * Gets all Buoys information.
     *
     * @return The {@link TextProductRequest<BuoyArray>)}
     */
    public TextProductRequest<BuoyArray> getBuoys() {
        APIParameters parameters = new APIParameters();
        String path = "reports/buoy/all";
        return new TextProductRequest<>(path, parameters, new BuoyParser());
    }

    /**
     * Gets Lightning Strike information at the defined region.
     *
     * @param northwest The northwest bound.
     * @param southeast The southeast bound.
     * @return The {@link TextProductRequest<LightningStrikeArray>)}
     * @throws NullPointerException When northwest or southeast parameter is null.
     */
    public TextProductRequest<LightningStrikeArray> getLightningStrikes(@NonNull LatLng northwest, @NonNull LatLng southeast, @Nullable Date start, @Nullable Date end) {
        Preconditions.checkNotNull(northwest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southeast, "South-East coordinate cannot be null");
        APIParameters parameters = new APIParameters(northwest, southeast);
        // The timestamps include milliseconds, for example "2020-01-02T03:04:05.000Z", whereas the
        // local storm methods omit them.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Without the UTC zone, the device's local time would be formatted with a literal 'Z' and
        // would be wrong by the offset.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Either bound may be omitted independently; when it is missing, the time range is left to
        // the server.
        if (start != null) parameters.put("time_start", simpleDateFormat.format(start));
        if (end != null) parameters.put("time_end", simpleDateFormat.format(end));

        String path = "reports/lightning/region";
        return new TextProductRequest<>(path, parameters, new LightningStrikeParser());
    }

    public TextProductRequest<LightningStrikeArray> getLightningStrikes(@NonNull LatLng northwest, @NonNull LatLng southeast) {
        return getLightningStrikes(northwest, southeast, null, null);
    }

    /**
     * Gets all Lightning Strikes information.
     *
     * @return The {@link TextProductRequest<LightningStrikeArray>)}
     */
    public TextProductRequest<LightningStrikeArray> getLightningStrikes() {
        // The default box covers the globe, with the east edge at 179.999 as in the polygon
        // alerts.
        return getLightningStrikes(new LatLng(90, -180), new LatLng(-90, 179.999), null, null);
    }

    /**
     * Gets all Ship information.
     *
     * @return The {@link TextProductRequest<ShipArray>)}
     */
    public TextProductRequest<ShipArray> getShips() {
        APIParameters parameters = new APIParameters();
        String path = "reports/ship/all";
        return new TextProductRequest<>(path, parameters, new ShipParser());
    }

    /**
     * Gets Ship information within the defined region.
     *
     * @param northwest The northwest bound.
     * @param southeast The southeast bound.
     * @return The {@link TextProductRequest<ShipArray>)}
     * @throws NullPointerException When northwest or southeast parameter is null.
     */
    public TextProductRequest<ShipArray> getShips(@NonNull LatLng northwest, @NonNull LatLng southeast) {
        Preconditions.checkNotNull(northwest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southeast, "South-East coordinate cannot be null");
        APIParameters parameters = new APIParameters(northwest, southeast);
        String path = "reports/ship/region";
        return new TextProductRequest<>(path, parameters, new ShipParser());
    }

    /**
     * Gets Ship information within the defined radius.
     *
     * @param coordinate The coordinate where to get ships.
     * @param radius     The radius of the region to sample for ships.
     * @return The {@link TextProductRequest<ShipArray>)}
     */
    public TextProductRequest<ShipArray> getShips(@NonNull LatLng coordinate, float radius) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        // String.valueOf is locale-independent but does not round, so the full double is sent, for
        // example "34.123456789". This differs from the %.5f formatting used by the CWOP and METAR
        // methods.
        parameters.put("lat", String.valueOf(coordinate.latitude));
        parameters.put("lon", String.valueOf(coordinate.longitude));
        // Unlike in getCWOP and getMETAR, the radius is sent without Math.abs, so a negative value
        // is passed through unchanged.
        parameters.put("radius", String.valueOf(radius));
        String path = "reports/ship/radius";
        return new TextProductRequest<>(path, parameters, new ShipParser());
    }

    /**
     * Gets the nearest Ship information.
     *
     * @param coordinate The coordinate where to get the ship.
     * @return The {@link TextProductRequest<Ship>)}
     */
    public TextProductRequest<Ship> getShip(@NonNull LatLng coordinate) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lat", String.valueOf(coordinate.latitude));
        parameters.put("lon", String.valueOf(coordinate.longitude));
        String path = "reports/ship/nearest";
        return new TextProductRequest<>(path, parameters, new ShipParser());
    }

    /**
     * Gets the nearest observation information.
     *
     * @param coordinate The coordinate where to get the observation.
     * @return The {@link TextProductRequest<Condition>)}
     */
    public TextProductRequest<Condition> getCWOP(@NonNull LatLng coordinate) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US,"%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US,"%.5f", coordinate.latitude));

        String path = "reports/cwop/nearest";

        return new TextProductRequest<>(path, parameters, new ConditionParser());
    }

    /**
     * Gets all the observation information for this radius.
     *
     * @param coordinate The coordinate where to get the observation.
     * @param radius     The radius of the region to sample for observation.
     * @return The {@link TextProductRequest<Condition>)}
     */
    public TextProductRequest<APIList<Condition>> getCWOP(@NonNull LatLng coordinate, float radius) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US,"%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US,"%.5f", coordinate.latitude));
        // Math.abs turns a negative radius into its positive value: -10 becomes "10.00000".
        parameters.put("radius", String.format(Locale.US,"%.5f", Math.abs(radius)));

        String path = "reports/cwop/radius";
        return new TextProductRequest<>(path, parameters, new ConditionParser());
    }

    /**
     * Gets CWOP data from a StationID, if the station is found.
     *
     * @param stationId The stationId where to get data.
     * @return The {@link TextProductRequest<Condition>)}
     */
    public TextProductRequest<Condition> getCWOP(String stationId) {
        Preconditions.checkNotNull(stationId, "stationId cannot be null");
        String path = "reports/cwop/station/" + stationId;
        return new TextProductRequest<>(path, null, new ConditionParser());
    }

    /**
     * Gets all Local Storm information.
     *
     * @return The {@link TextProductRequest<LocalStormReportArray>)}
     */
    public TextProductRequest<LocalStormReportArray> getLocalStormReports(@Nullable Date start, @Nullable Date end) {
        APIParameters parameters = new APIParameters();
        // The format has second precision with no milliseconds, for example
        // "2020-01-02T03:04:05Z", and the time zone is fixed to UTC for the same reason as in the
        // lightning request.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (start != null) parameters.put("time_start", simpleDateFormat.format(start));
        if (end != null) parameters.put("time_end", simpleDateFormat.format(end));

        String path = "reports/lsr/all";
        return new TextProductRequest<>(path, parameters, new LocalStormReportParser());
    }

    public TextProductRequest<LocalStormReportArray> getLocalStormReports() {
        // The cast picks the (Date, Date) overload; without it, two null arguments would be
        // ambiguous with the (LatLng, LatLng) overload.
        return getLocalStormReports((Date) null, null);
    }

    /**
     * Gets Local Storm information within the defined region.
     *
     * @param northwest The northwest bound.
     * @param southeast The southeast bound.
     * @return The {@link TextProductRequest<LocalStormReportArray>)}
     * @throws NullPointerException When northwest or southeast parameter is null.
     */
    public TextProductRequest<LocalStormReportArray> getLocalStormReports(@NonNull LatLng northwest, @NonNull LatLng southeast, @Nullable Date start, @Nullable Date end) {
        Preconditions.checkNotNull(northwest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southeast, "South-East coordinate cannot be null");
        APIParameters parameters = new APIParameters(northwest, southeast);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (start != null) parameters.put("time_start", simpleDateFormat.format(start));
        if (end != null) parameters.put("time_end", simpleDateFormat.format(end));

        String path = "reports/lsr/region";
        return new TextProductRequest<>(path, parameters, new LocalStormReportParser());
    }

    public TextProductRequest<LocalStormReportArray> getLocalStormReports(@NonNull LatLng northwest, @NonNull LatLng southeast) {
        return getLocalStormReports(northwest, southeast, null, null);
    }

    /**
     * Gets the nearest METAR Observation information.
     *
     * @param coordinate The coordinate to get the Observation information.
     * @return The {@link TextProductRequest<Condition>)}
     * @throws NullPointerException When coordinate parameter is null.
     */
    public TextProductRequest<Condition> getMETAR(@NonNull LatLng coordinate) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US,"%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US,"%.5f", coordinate.latitude));
        // This overload always limits the search to a 500 radius and a 360 max age. The maxAge
        // overload sends no radius limit.
        parameters.put("within_radius", "500");
        parameters.put("max_age", "360");
        String path = "reports/metar/nearest";
        return new TextProductRequest<>(path, parameters, new ConditionParser());
    }

    /**
     * Gets all METAR Observation information within the radius.
     *
     * @param coordinate The coordinate to get the Observation information.
     * @param radius     The radius of the region to sample for observation.
     * @return The {@link TextProductRequest<Condition>)}
     */
    public TextProductRequest<APIList<Condition>> getMETAR(@NonNull LatLng coordinate, float radius) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US,"%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US,"%.5f", coordinate.latitude));
        parameters.put("radius", String.format(Locale.US,"%.5f", Math.abs(radius)));
        String path = "reports/metar/radius";
        return new TextProductRequest<>(path, parameters, new ConditionParser());
    }

    /**
     * Gets the nearest METAR Observation information.
     *
     * @param coordinate The coordinate where to get the observation.
     * @param maxAge     {@link Integer} The maximum age of the observation.
     * @return The {@link TextProductRequest<Condition>)}
     */
    public TextProductRequest<Condition> getMETAR(@NonNull LatLng coordinate, int maxAge) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lon", String.format(Locale.US,"%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US,"%.5f", coordinate.latitude));
        // The age is sent as given, even if it is zero or negative, unlike the earthquake methods,
        // which drop non-positive ages.
        parameters.put("max_age", String.valueOf(maxAge));
        String path = "reports/metar/nearest";
        return new TextProductRequest<>(path, parameters, new ConditionParser());
    }

    /**
     * Get METAR data from an ICAO Station ID.
     *
     * @param stationId The ICAO Station ID.
     * @return The {@link TextProductRequest<Condition>)}
     */
    public TextProductRequest<Condition> getMETAR(String stationId) {
        Preconditions.checkNotNull(stationId, "stationId cannot be null");
        String path = "reports/metar/station/" + stationId;
        return new TextProductRequest<>(path, null, new ConditionParser());
    }

    /**
     * Gets all Earthquakes information up to a specified maxAge.
     *
     * @param maxAge The maximum age of the Earthquakes to return; ignored when not positive.
     * @return The {@link TextProductRequest<EarthquakeArray>)}
     */
    public TextProductRequest<EarthquakeArray> getEarthquakes(int maxAge) {
        APIParameters parameters = new APIParameters();
        // min_magnitude is always "0" so that every magnitude is included.
        parameters.put("min_magnitude", "0");
        // A non-positive maxAge leaves max_age unset; the convenience overloads pass -1 to rely on
        // this.
        if (maxAge > 0) parameters.put("max_age", maxAge);
        String path = "reports/earthquake/all";
        return new TextProductRequest<>(path, parameters, new EarthquakeParser());
    }

    public TextProductRequest<EarthquakeArray> getEarthquakes() {
        return getEarthquakes(-1);
    }

    /**
     * Gets all Earthquakes information at the specific region.
     *
     * @param northwest The northwest bound.
     * @param southeast The southeast bound.
     * @return The {@link TextProductRequest<EarthquakeArray>)}
     * @throws NullPointerException When northwest or southeast parameter is null.
     */
    public TextProductRequest<EarthquakeArray> getEarthquakes(@NonNull LatLng northwest, @NonNull LatLng southeast) {
        return getEarthquakes(northwest, southeast, -1);
    }

    /**
     * Gets all Earthquakes information at the specific region to a specified maxAge.
     *
     * @param northwest The northwest bound.
     * @param southeast The southeast bound.
     * @param maxAge    The maximum age of the Earthquakes to return; ignored when not positive.
     * @return The {@link TextProductRequest<EarthquakeArray>)}
     * @throws NullPointerException When northwest or southeast parameter is null.
     */
    public TextProductRequest<EarthquakeArray> getEarthquakes(@NonNull LatLng northwest, @NonNull LatLng southeast, int maxAge) {
        Preconditions.checkNotNull(northwest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southeast, "South-East coordinate cannot be null");
        APIParameters parameters = new APIParameters(northwest, southeast);
        parameters.put("min_magnitude", "0");
        if (maxAge > 0) parameters.put("max_age", maxAge);
        String path = "reports/earthquake/region";
        return new TextProductRequest<>(path, parameters, new EarthquakeParser());
    }

    /**
     * Gets all Earthquakes information at the specific radius.
     *
     * @param coordinate The coordinate where to get Earthquakes.
     * @param radius     The radius of the region to sample for Earthquakes.
     * @return The {@link TextProductRequest<EarthquakeArray>)}
     */
    public TextProductRequest<EarthquakeArray> getEarthquakes(@NonNull LatLng coordinate, float radius) {
        return getEarthquakes(coordinate, radius, -1);
    }

    /**
     * Gets all Earthquakes information at the specific radius to a specified maxAge.
     *
     * @param coordinate The coordinate where to get {@link EarthquakeArray}.
     * @param radius     The radius of the region to sample for {@link EarthquakeArray}.
     * @param maxAge     The maxAge of the {@link EarthquakeArray}; ignored when not positive.
     * @return The {@link TextProductRequest<EarthquakeArray>)}
     */
    public TextProductRequest<EarthquakeArray> getEarthquakes(@NonNull LatLng coordinate, float radius, int maxAge) {
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        APIParameters parameters = new APIParameters();
        parameters.put("lat", String.valueOf(coordinate.latitude));
        parameters.put("lon", String.valueOf(coordinate.longitude));
        // The radius is sent as given, with no Math.abs and no rounding.
        parameters.put("radius", String.valueOf(radius));
        parameters.put("min_magnitude", "0");
        if (maxAge > 0) parameters.put("max_age", maxAge);
        String path = "reports/earthquake/radius";
        return new TextProductRequest<>(path, parameters, new EarthquakeParser());
    }
}
