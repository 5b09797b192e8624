// Part of the weather API stand-in (see WeatherApiServer): the maps host's map-style tiles,
// styles/CODE/Z/X/Y.png (TMS rows), served from the data folder's styles/CODE/Z/X/Y.png, 404 when
// there is none.
package com.bradanor.weatherapi;

import java.io.File;
import java.nio.file.Files;

public class MapStyleTiles implements Endpoint {

    private final DataSet data;

    MapStyleTiles(DataSet data) {
        this.data = data;
    }

    @Override
    public boolean answer(Call call) throws Exception {
        String[] parts = call.path.split("/");
        if (parts.length != 5 || !parts[0].equals("styles")) return false;
        File tile = new File(data.dir, call.path);
        if (tile.isFile()) {
            call.body = Files.readAllBytes(tile.toPath());
        } else {
            call.status = 404;
            call.body = "{\"error\":\"no such tile\"}";
        }
        return true;
    }
}
