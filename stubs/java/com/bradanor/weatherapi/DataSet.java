// Part of the weather API stand-in (see WeatherApiServer): the data folder. Each kind is one JSON
// file holding an array of records, in the shape the API answers them: stations.json (METAR and
// CWOP stations with their latest observation), buoys.json, ships.json, lightning.json,
// earthquakes.json, storm_reports.json, alerts.json (alert polygons), places.json,
// marine_zones.json, marine_forecasts.json, point_values.json, forecasts.json (hourly and daily
// per place); product_instances.json and legends.json are objects keyed by product; tiles are
// tiles/CODE+CONFIG/Z/X/Y.png. Times may be written relative to now, so a data set never goes
// stale: "age_minutes": N becomes "issuetime" N minutes ago, "hours_ahead": N a "valid_begin" N
// hours after this hour, "days_ahead": N the day and night halves' valid times N days after today.
package com.bradanor.weatherapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSet {

    private static final long HOUR = 3600000L;

    final File dir;

    DataSet(File dir) {
        this.dir = dir;
    }

    /** The records of one kind, with relative times made absolute; none when the file is absent. */
    List<JSONObject> items(String name) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        File file = new File(dir, name);
        if (!file.exists()) return items;
        JSONArray array = new JSONArray(text(file));
        for (int i = 0; i < array.length(); i++) {
            items.add(resolveTimes(array.getJSONObject(i)));
        }
        return items;
    }

    JSONObject object(String name) throws Exception {
        File file = new File(dir, name);
        return file.exists() ? new JSONObject(text(file)) : new JSONObject();
    }

    static String text(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static JSONObject resolveTimes(JSONObject item) throws Exception {
        long now = System.currentTimeMillis();
        if (item.has("age_minutes")) {
            item.put("issuetime", Call.formatTime(now - item.getLong("age_minutes") * 60000L));
            item.remove("age_minutes");
        }
        if (item.has("hours_ahead")) {
            item.put("valid_begin", Call.formatTime(now - now % HOUR + item.getLong("hours_ahead") * HOUR));
            item.remove("hours_ahead");
        }
        if (item.has("days_ahead")) {
            long day = now - now % (24 * HOUR) + item.getLong("days_ahead") * 24 * HOUR;
            halfTimes(item.optJSONObject("day"), day + 12 * HOUR);
            halfTimes(item.optJSONObject("night"), day + 24 * HOUR);
            item.remove("days_ahead");
        }
        for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
            JSONArray nested = item.optJSONArray(keys.next());
            for (int i = 0; nested != null && i < nested.length(); i++) {
                if (nested.optJSONObject(i) != null) resolveTimes(nested.getJSONObject(i));
            }
        }
        return item;
    }

    private static void halfTimes(JSONObject half, long begin) throws Exception {
        if (half == null) return;
        half.put("valid_begin", Call.formatTime(begin));
        half.put("valid_end", Call.formatTime(begin + 12 * HOUR));
    }
}
