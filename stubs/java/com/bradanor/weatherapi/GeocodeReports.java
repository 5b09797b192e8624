// Part of the weather API stand-in (see WeatherApiServer): places.json. reports/geocode/city.json
// and reports/city/name (places whose city starts with name, [country_code]), geocode/zip, geocode/ipaddress
// (the places listed for the caller's address in "ips"), city/nearest, city/shape (places inside
// the polygon lon,lat|lon,lat...), and reports/utcoffset/datetime: the nearest place's time zone
// at the given UTC time, worked out with the JDK's zone rules.
package com.bradanor.weatherapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GeocodeReports implements Endpoint {

    private final DataSet data;

    GeocodeReports(DataSet data) {
        this.data = data;
    }

    @Override
    public boolean answer(Call call) throws Exception {
        List<JSONObject> places = data.items("places.json");
        places.sort(Comparator.comparingInt(place -> place.optInt("rank")));
        List<JSONObject> found = new ArrayList<>();
        switch (call.path) {
            case "reports/geocode/city.json":
            case "reports/city/name":
                String name = call.param("name").toLowerCase(Locale.US);
                String country = call.param("country_code");
                for (JSONObject place : places) {
                    if (place.getString("city").toLowerCase(Locale.US).startsWith(name)
                            && (country == null || country.equalsIgnoreCase(place.optString("country")))) found.add(place);
                }
                return call.list("geocode", found);
            case "reports/geocode/zip":
                return call.list("geocode", Call.of(places, "zip", call.param("zip")));
            case "reports/geocode/ipaddress":
                String address = call.exchange.getRemoteAddress().getAddress().getHostAddress();
                for (JSONObject place : places) {
                    JSONArray ips = place.optJSONArray("ips");
                    for (int i = 0; ips != null && i < ips.length(); i++) {
                        if (ips.getString(i).equals(address)) found.add(place);
                    }
                }
                return call.list("geocode", found);
            case "reports/city/nearest":
                JSONObject nearest = call.nearest(places);
                if (nearest != null) found.add(nearest);
                return call.list("cities", found);
            case "reports/city/shape":
                JSONArray ring = new JSONArray();
                for (String point : call.param("shape").split("\\|")) {
                    String[] lonLat = point.split(",");
                    ring.put(new JSONArray().put(Double.parseDouble(lonLat[0])).put(Double.parseDouble(lonLat[1])));
                }
                for (JSONObject place : places) {
                    if (Call.contains(ring, Call.lat(place), Call.lon(place))) found.add(place);
                }
                return call.list("cities", found);
            case "reports/utcoffset/datetime":
                JSONObject place = call.nearest(places);
                if (place == null) return call.one("utcoffset", null);
                TimeZone zone = TimeZone.getTimeZone(place.getString("tz_name"));
                long time = Call.parseTime(call.param("utc"));
                boolean dst = zone.inDaylightTime(new java.util.Date(time));
                int minutes = zone.getOffset(time) / 60000;
                return call.one("utcoffset", new JSONObject()
                        .put("tz_name", zone.getID())
                        .put("utc_offset", String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60))
                        .put("dst", dst)
                        .put("tz_abbrev", zone.getDisplayName(dst, TimeZone.SHORT, Locale.US)));
            default:
                return false;
        }
    }
}
