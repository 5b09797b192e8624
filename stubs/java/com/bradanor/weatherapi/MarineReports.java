// Part of the weather API stand-in (see WeatherApiServer): US marine zones (marine_zones.json, by
// NWS office) and marine forecasts (marine_forecasts.json; at a point, those whose zone polygon
// "area" holds it).
package com.bradanor.weatherapi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MarineReports implements Endpoint {

    private static final String ROOT = "reports/forecast/marine/us/";

    private final DataSet data;

    MarineReports(DataSet data) {
        this.data = data;
    }

    @Override
    public boolean answer(Call call) throws Exception {
        if (!call.path.startsWith(ROOT)) return false;
        String rest = call.path.substring(ROOT.length());
        if (rest.equals("zones/all")) return call.list("marinezones", data.items("marine_zones.json"));
        if (rest.startsWith("zones/id/")) {
            return call.list("marinezones", Call.of(data.items("marine_zones.json"), "nws_office_id", rest.substring("zones/id/".length())));
        }
        List<JSONObject> forecasts = data.items("marine_forecasts.json");
        if (rest.equals("all")) return call.list("marineforecasts", forecasts);
        if (rest.equals("point")) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject forecast : forecasts) {
                if (Call.contains(forecast.getJSONArray("area"), call.number("lat"), call.number("lon"))) found.add(forecast);
            }
            return call.list("marineforecasts", found);
        }
        return false;
    }
}
