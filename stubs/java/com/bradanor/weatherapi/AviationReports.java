// Part of the weather API stand-in (see WeatherApiServer): aviation reports. reports/airport,
// aircraft_report, taf and notam (region: notams) by station id, box, radius (km) and all;
// area_forecasts all and by id; airsigmet (domestic) and airmets_and_sigmets (international),
// tfr and volcanic_eruption all, or at a point: the items whose polygon ("geometry" coordinates,
// "coordinates", "ash_cloud") holds lat/lon and that are still valid at "from" (valid_end, or
// for eruptions issued since then); sigwx_chart and winds_and_temperatures_aloft all.
// Validity may be written relative to now: "begin_hours"/"end_hours": N become valid_begin /
// valid_end N hours from now.
package com.bradanor.weatherapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AviationReports implements Endpoint {

    private final DataSet data;

    AviationReports(DataSet data) {
        this.data = data;
    }

    @Override
    public boolean answer(Call call) throws Exception {
        String[] parts = call.path.split("/");
        if (parts.length < 3 || !parts[0].equals("reports")) return false;
        String form = parts[2];
        switch (parts[1]) {
            case "airport":
                return located(call, "airports", items("airports.json"), form, parts);
            case "aircraft_report":
                return located(call, "aircraft_reports", items("aircraft_reports.json"), form, parts);
            case "taf":
                return located(call, "tafs", items("tafs.json"), form, parts);
            case "notam":
            case "notams":
                return located(call, "notams", items("notams.json"), form, parts);
            case "area_forecasts":
                return located(call, "area_forecasts", items("area_forecasts.json"), form, parts);
            case "sigwx_chart":
                return form.equals("all") && call.list("sigwx_charts", items("sigwx_charts.json"));
            case "winds_and_temperatures_aloft":
                return form.equals("all") && call.list("winds_aloft", items("winds_aloft.json"));
            case "airsigmet":
            case "airmets_and_sigmets":
                List<JSONObject> reports = Call.of(items("airsigmets.json"), "scope",
                        parts[1].equals("airsigmet") ? "domestic" : "international");
                return atPoint(call, "airsigmets", reports, form, "valid_end");
            case "tfr":
                return atPoint(call, "tfrs", items("tfrs.json"), form, "valid_end");
            case "volcanic_eruption":
                return atPoint(call, "volcanic_eruptions", items("volcanic_eruptions.json"), form, "issuetime");
            default:
                return false;
        }
    }

    /** The records of a file with begin_hours / end_hours made valid_begin / valid_end. */
    private List<JSONObject> items(String name) throws Exception {
        long now = System.currentTimeMillis();
        List<JSONObject> items = data.items(name);
        for (JSONObject item : items) {
            if (item.has("begin_hours")) item.put("valid_begin", Call.formatTime(now + item.getLong("begin_hours") * 3600000L));
            if (item.has("end_hours")) item.put("valid_end", Call.formatTime(now + item.getLong("end_hours") * 3600000L));
            item.remove("begin_hours");
            item.remove("end_hours");
        }
        return items;
    }

    private static boolean located(Call call, String name, List<JSONObject> items, String form, String[] parts) throws Exception {
        switch (form) {
            case "all": return call.list(name, items);
            case "region": return call.list(name, call.inBox(items));
            case "radius": return call.list(name, call.inRadius(items, "radius"));
            case "station": return parts.length == 4 && call.one(name, Call.withId(items, parts[3]));
            default: return false;
        }
    }

    /** all, or point: the items whose area holds lat/lon and whose timeKey is at or after "from". */
    private static boolean atPoint(Call call, String name, List<JSONObject> items, String form, String timeKey) throws Exception {
        if (form.equals("all")) return call.list(name, items);
        if (!form.equals("point")) return false;
        long from = parseFrom(call.param("from"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items) {
            JSONArray area = item.has("geometry") ? item.getJSONObject("geometry").optJSONArray("coordinates")
                    : item.has("ash_cloud") ? item.getJSONArray("ash_cloud") : item.optJSONArray("coordinates");
            if (area != null && area.length() >= 3 && Call.contains(area, call.number("lat"), call.number("lon"))
                    && Call.parseTime(item.getString(timeKey)) >= from) {
                found.add(item);
            }
        }
        return call.list(name, found);
    }

    /** "from" as the SDK writes it: a full time, or for eruptions the hour ("2026-12-17T10Z"). */
    private static long parseFrom(String text) throws Exception {
        if (text.length() > 14) return Call.parseTime(text);
        SimpleDateFormat hour = new SimpleDateFormat("yyyy-MM-dd'T'HH'Z'", Locale.US);
        hour.setTimeZone(TimeZone.getTimeZone("UTC"));
        return hour.parse(text).getTime();
    }
}
