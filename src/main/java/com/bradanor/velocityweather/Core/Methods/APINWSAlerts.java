package com.bradanor.velocityweather.Core.Methods;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Models.NWS.AlertPolygonArray;
import com.bradanor.velocityweather.Core.Parsers.NWSAlerts.AlertParser;
import com.bradanor.velocityweather.Core.Parsers.NWSAlerts.PolyAlertParser;
import com.bradanor.velocityweather.Core.Requests.TextProductRequest;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Each method builds a request description and returns it without performing any network call.
 */
@SuppressWarnings("WeakerAccess")
public class APINWSAlerts extends APIBase {

    /**
     * Gets global alert polygons for geographical zones (on land and water).
     *
     * @return The {@link TextProductRequest<AlertPolygonArray>)}
     */
    public TextProductRequest<AlertPolygonArray> getPolyAlerts() {
        APIParameters parameters = new APIParameters();
        // Together these four bounds cover the whole globe. The east edge uses 179.999 instead of
        // 180, presumably because 180 would equal the west edge of -180 and collapse the box to
        // zero width.
        parameters.put("w_lon", Double.toString(-180));
        parameters.put("e_lon", Double.toString(179.999));
        parameters.put("n_lat", Double.toString(90));
        parameters.put("s_lat", Double.toString(-90));
        // Unlike the regional overload, this path ends in ".json".
        String path = "reports/alert/poly/region.json";
        return new TextProductRequest<>(path, parameters, new PolyAlertParser());
    }

    /**
     * Gets alert polygons for geographical zones (on land and water) within the defined region.
     *
     * @param northwest The northwest bound.
     * @param southeast The southeast bound.
     * @return The {@link TextProductRequest<AlertPolygonArray>)}
     * @throws NullPointerException When northwest or southeast parameter is null.
     */
    public TextProductRequest<AlertPolygonArray> getPolyAlerts(@NonNull LatLng northwest, @NonNull LatLng southeast) {
        Preconditions.checkNotNull(northwest, "North-West coordinate cannot be null");
        Preconditions.checkNotNull(southeast, "South-East coordinate cannot be null");
        APIParameters parameters = new APIParameters(northwest, southeast);
        String path = "reports/alert/poly/region";
        return new TextProductRequest<>(path, parameters, new PolyAlertParser());
    }

    /**
     * Gets alerts of the given type at the given point.
     *
     * @param type  {@link String} the type alert wanted.
     * @param coordinate {@link LatLng} coordinate of the alerts wanted.
     * @return The {@link TextProductRequest<AlertArray)}
     * @throws NullPointerException When type or coordinate parameter is null.
     */
    public TextProductRequest<AlertArray> getAlerts(@NonNull String type, @NonNull LatLng coordinate) {
        Preconditions.checkNotNull(type, "type cannot be null");
        Preconditions.checkNotNull(coordinate, "coordinate cannot be null");
        // The type is concatenated into the path without encoding, so it must be a single path
        // segment.
        String path = "reports/alert/" + type + "/point.json";

        APIParameters parameters = new APIParameters();
        // Locale.US ensures a '.' decimal separator, and five decimals is roughly metre precision,
        // so 34.123456 is sent as "34.12346".
        parameters.put("lon", String.format(Locale.US,"%.5f", coordinate.longitude));
        parameters.put("lat", String.format(Locale.US,"%.5f", coordinate.latitude));

        return new TextProductRequest<>(path, parameters, new AlertParser());
    }

    /**
     * Gets alerts and polygon alerts over a particular point.
     *
     * @param coordinate {@link LatLng} coordinate to get the alerts.
     * @return The {@link TextProductRequest<AlertArray)}
     */
    public TextProductRequest<AlertArray> getAlerts(@NonNull LatLng coordinate) {
        // "all-poly" is passed as the alert type; it forms the path
        // "reports/alert/all-poly/point.json".
        return getAlerts("all-poly", coordinate);
    }
}
