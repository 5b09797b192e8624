// Part of the weather API stand-in (see WeatherApiServer): NWS alerts from alerts.json (polygons).
// reports/alert/poly/region[.json] gives the polygons that reach into the box;
// reports/alert/TYPE/point.json the alerts whose polygon holds the point ("all", "poly" and
// "all-poly": every alert, all being polygons; "marine": those marked "marine": true; otherwise
// the alerts whose type or code is TYPE).
package com.bradanor.weatherapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AlertReports implements Endpoint {

    private final DataSet data;

    AlertReports(DataSet data) {
        this.data = data;
    }

    @Override
    public boolean answer(Call call) throws Exception {
        String[] parts = call.path.split("/");
        if (parts.length != 4 || !parts[0].equals("reports") || !parts[1].equals("alert")) return false;
        List<JSONObject> found = new ArrayList<>();
        if (parts[2].equals("poly") && parts[3].startsWith("region")) {
            for (JSONObject alert : data.items("alerts.json")) {
                if (reachesBox(alert.getJSONArray("coordinates"), call)) found.add(alert);
            }
            return call.list("alerts", found);
        }
        if (parts[3].equals("point.json")) {
            double lat = call.number("lat"), lon = call.number("lon");
            String type = parts[2];
            for (JSONObject alert : data.items("alerts.json")) {
                boolean ofType = type.matches("all|poly|all-poly") || type.equals("marine") && alert.optBoolean("marine")
                        || type.equalsIgnoreCase(alert.getString("type"))
                        || type.equalsIgnoreCase(alert.getString("code"));
                if (ofType && Call.contains(alert.getJSONArray("coordinates"), lat, lon)) {
                    alert.remove("coordinates");
                    found.add(alert);
                }
            }
            return call.list("alerts", found);
        }
        return false;
    }

    /** Whether the polygon's bounding box overlaps the query's box. */
    private static boolean reachesBox(JSONArray ring, Call call) throws Exception {
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (int i = 0; i < ring.length(); i++) {
            double lon = ring.getJSONArray(i).getDouble(0), lat = ring.getJSONArray(i).getDouble(1);
            minLat = Math.min(minLat, lat);
            maxLat = Math.max(maxLat, lat);
            minLon = Math.min(minLon, lon);
            maxLon = Math.max(maxLon, lon);
        }
        return minLat <= call.number("n_lat") && maxLat >= call.number("s_lat")
                && minLon <= call.number("e_lon") && maxLon >= call.number("w_lon");
    }
}
