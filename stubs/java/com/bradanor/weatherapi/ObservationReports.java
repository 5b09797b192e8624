// Part of the weather API stand-in (see WeatherApiServer): observations. reports/buoy, ship,
// lightning, earthquake, lsr (storm reports), and metar and cwop from the stations of that network.
package com.bradanor.weatherapi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ObservationReports implements Endpoint {

    private final DataSet data;

    ObservationReports(DataSet data) {
        this.data = data;
    }

    @Override
    public boolean answer(Call call) throws Exception {
        String[] parts = call.path.split("/");
        if (parts.length < 3 || !parts[0].equals("reports")) return false;
        String form = parts[2];
        switch (parts[1]) {
            case "buoy":
                return located(call, "buoys", data.items("buoys.json"), form, parts);
            case "ship":
                return located(call, "ships", data.items("ships.json"), form, parts);
            case "lightning":
                return form.equals("region") && call.list("lightning", call.inTimeRange(call.inBox(data.items("lightning.json"))));
            case "lsr":
                List<JSONObject> reports = call.inTimeRange(data.items("storm_reports.json"));
                return located(call, "lsr", reports, form, parts);
            case "earthquake":
                List<JSONObject> quakes = new ArrayList<>();
                double minMagnitude = call.query.containsKey("min_magnitude") ? call.number("min_magnitude") : 0;
                for (JSONObject quake : call.notOlder(data.items("earthquakes.json"), "issuetime")) {
                    if (quake.getJSONObject("magnitude").getDouble("value") >= minMagnitude) quakes.add(quake);
                }
                return located(call, "earthquakes", quakes, form, parts);
            case "metar":
            case "cwop":
                List<JSONObject> stations = Call.of(data.items("stations.json"), "network", parts[1]);
                if (form.equals("nearest")) {
                    stations = call.notOlder(stations, "issuetime");
                    if (call.query.containsKey("within_radius")) stations = call.inRadius(stations, "within_radius");
                    return call.one(parts[1], strip(call.nearest(stations)));
                }
                if (form.equals("station") && parts.length == 4) {
                    return call.one(parts[1], strip(Call.withId(stations, parts[3])));
                }
                if (form.equals("radius")) {
                    List<JSONObject> found = new ArrayList<>();
                    for (JSONObject station : call.inRadius(stations, "radius")) found.add(strip(station));
                    return call.list(parts[1], found);
                }
                return false;
            default:
                return false;
        }
    }

    /** The all, region, radius, nearest and station/ID forms of a located kind. */
    private static boolean located(Call call, String name, List<JSONObject> items, String form, String[] parts) throws Exception {
        switch (form) {
            case "all": return call.list(name, items);
            case "region": return call.list(name, call.inBox(items));
            case "radius": return call.list(name, call.inRadius(items, "radius"));
            case "nearest": return call.one(name, call.nearest(items));
            case "station": return parts.length == 4 && call.one(name, Call.withId(items, parts[3]));
            default: return false;
        }
    }

    private static JSONObject strip(JSONObject station) throws Exception {
        if (station != null) station.remove("network");
        return station;
    }
}
