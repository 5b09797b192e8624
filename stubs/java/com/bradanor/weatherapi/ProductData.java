// Part of the weather API stand-in (see WeatherApiServer): map products. point/CODE/CONFIG/TIME
// answers {"point": ...} from the point_values.json entry of that product whose "area" holds
// lat/lon (type "none" where none does); meta/tiles/product-instances/CODE/VENUE the instances of
// product_instances.json["CODE/VENUE"] ("age_minutes" before this five-minute step), newest
// first, no older than max_age, at most limit (a negative age is a forecast's valid time ahead; an
// "issued_age_minutes" gives every instance the forecast's "issue_time"); tms/1.0.0/CODE+CONFIG+TIME/Z/X/Y.png the tile file
// tiles/CODE+CONFIG/Z/X/Y.png; legends/CODE/CONFIG/legend.json legends.json["CODE/CONFIG"].
package com.bradanor.weatherapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ProductData implements Endpoint {

    private final DataSet data;

    ProductData(DataSet data) {
        this.data = data;
    }

    @Override
    public boolean answer(Call call) throws Exception {
        String[] parts = call.path.split("/");
        if (parts[0].equals("point") && parts.length == 4) {
            JSONObject point = new JSONObject().put("type", "none");
            for (JSONObject value : data.items("point_values.json")) {
                if (value.getString("product").equals(parts[1]) && value.getString("config").equals(parts[2])
                        && Call.contains(value.getJSONArray("area"), call.number("lat"), call.number("lon"))) {
                    point = value.getJSONObject("point");
                }
            }
            call.body = new JSONObject().put("point", point);
            return true;
        }
        if (call.path.startsWith("meta/tiles/product-instances/") && parts.length == 5) {
            JSONArray listed = data.object("product_instances.json").optJSONArray(parts[3] + "/" + parts[4]);
            if (listed == null) return call.one("instances", null);
            long step = System.currentTimeMillis() - System.currentTimeMillis() % 300000L;
            long oldest = call.query.containsKey("max_age") ? step - (long) (call.number("max_age") * 60000) : Long.MIN_VALUE;
            List<Long> times = new ArrayList<>();
            String issued = null;
            for (int i = 0; i < listed.length(); i++) {
                JSONObject item = listed.getJSONObject(i);
                long time = step - item.getLong("age_minutes") * 60000L;
                if (time >= oldest) times.add(time);
                if (item.has("issued_age_minutes")) issued = Call.formatTime(step - item.getLong("issued_age_minutes") * 60000L);
            }
            times.sort(Comparator.reverseOrder());
            int limit = call.query.containsKey("limit") ? (int) call.number("limit") : times.size();
            JSONArray instances = new JSONArray();
            for (long time : times.subList(0, Math.min(limit, times.size()))) {
                instances.put(new JSONObject().put("time", Call.formatTime(time)).put("created", Call.formatTime(time + 60000))
                        .putOpt("issue_time", issued));
            }
            call.body = instances;
            return true;
        }
        if (parts[0].equals("tms") && parts.length == 6) {
            String[] product = parts[2].split("\\+");
            File tile = new File(data.dir, "tiles/" + product[0] + "+" + product[1] + "/" + parts[3] + "/" + parts[4] + "/" + parts[5]);
            if (!tile.exists()) return call.one("tile", null);
            call.body = Files.readAllBytes(tile.toPath());
            return true;
        }
        if (parts[0].equals("legends") && parts.length == 4) {
            JSONObject legend = data.object("legends.json").optJSONObject(parts[1] + "/" + parts[2]);
            if (legend == null) return call.one("legend", null);
            call.body = legend;
            return true;
        }
        return false;
    }
}
