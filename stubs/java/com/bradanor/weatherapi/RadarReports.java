// Part of the weather API stand-in (see WeatherApiServer): radar-derived reports.
// reports/storm_vector/{baron|nws}/all the storm vectors of that source, /instance/ID those of one
// product instance (the radar site, e.g. KTLX); reports/shear_marker/all the shear markers.
package com.bradanor.weatherapi;

import org.json.JSONObject;

import java.util.List;

public class RadarReports implements Endpoint {

    private final DataSet data;

    RadarReports(DataSet data) {
        this.data = data;
    }

    @Override
    public boolean answer(Call call) throws Exception {
        String[] parts = call.path.split("/");
        if (call.path.equals("reports/shear_marker/all")) {
            return call.list("shear_markers", data.items("shear_markers.json"));
        }
        if (parts.length < 4 || !parts[0].equals("reports") || !parts[1].equals("storm_vector")) return false;
        List<JSONObject> vectors = Call.of(data.items("storm_vectors.json"), "source", parts[2]);
        if (parts.length == 4 && parts[3].equals("all")) return call.list("storm_vectors", vectors);
        if (parts.length == 5 && parts[3].equals("instance")) {
            return call.list("storm_vectors", Call.of(vectors, "instance", parts[4]));
        }
        return false;
    }
}
