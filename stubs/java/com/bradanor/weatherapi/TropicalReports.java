// Part of the weather API stand-in (see WeatherApiServer): tropical reports.
// reports/tropical/{cone_forecast|tropical_history|hurricane_hunter|spaghetti_plot}/[us/]all.json:
// the storms of that kind issued no more than max_age minutes ago; the us form keeps the storms
// of the basins the US forecasts (AL Atlantic, EP eastern and CP central Pacific).
package com.bradanor.weatherapi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TropicalReports implements Endpoint {

    private static final List<String> US_BASINS = Arrays.asList("AL", "EP", "CP");

    private final DataSet data;

    TropicalReports(DataSet data) {
        this.data = data;
    }

    @Override
    public boolean answer(Call call) throws Exception {
        String[] parts = call.path.split("/");
        if (parts.length < 4 || !parts[0].equals("reports") || !parts[1].equals("tropical")) return false;
        boolean us = parts.length == 5 && parts[3].equals("us");
        if (!parts[parts.length - 1].equals("all.json") || (parts.length == 5 && !us) || parts.length > 5) return false;
        List<JSONObject> storms = call.notOlder(data.items(parts[2] + ".json"), "issuetime");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject storm : storms) {
            if (!us || US_BASINS.contains(storm.optString("basin"))) found.add(storm);
        }
        return call.list(parts[2], found);
    }
}
