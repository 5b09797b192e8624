// Part of the weather API stand-in (see WeatherApiServer): animation frames.
// wms/CODE+CONFIG+TIME?bbox=W,S,E,N&width=&height= answers a PNG of that size over the box (Web
// Mercator metres) drawn from the product's tiles in tiles/CODE+CONFIG/Z/X/Y.png (TMS rows), at the
// coarsest zoom with a tile pixel no larger than a frame pixel, or the finest there is; transparent
// where no tile covers the box. 404 when the product has no tiles.
package com.bradanor.weatherapi;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class WmsFrames implements Endpoint {

    private static final double HALF_WORLD = 20037508.342789244;

    private final DataSet data;

    WmsFrames(DataSet data) {
        this.data = data;
    }

    @Override
    public boolean answer(Call call) throws Exception {
        String[] parts = call.path.split("/");
        if (!parts[0].equals("wms") || parts.length != 2) return false;
        String[] product = parts[1].split("\\+");
        File tiles = new File(data.dir, "tiles/" + product[0] + "+" + product[1]);
        String[] zooms = tiles.list();
        if (zooms == null || zooms.length == 0) return call.one("frame", null);

        String[] box = call.param("bbox").split(",");
        double west = Double.parseDouble(box[0]), south = Double.parseDouble(box[1]);
        double east = Double.parseDouble(box[2]), north = Double.parseDouble(box[3]);
        int width = (int) call.number("width"), height = (int) call.number("height");
        double metresPerPixel = (east - west) / width;
        int finest = 0, coarsestFineEnough = Integer.MAX_VALUE;
        for (String name : zooms) {
            int z = Integer.parseInt(name);
            finest = Math.max(finest, z);
            if (2 * HALF_WORLD / (256 << z) <= metresPerPixel) coarsestFineEnough = Math.min(coarsestFineEnough, z);
        }
        int zoom = coarsestFineEnough == Integer.MAX_VALUE ? finest : coarsestFineEnough;

        BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Map<String, BufferedImage> read = new HashMap<>();
        int count = 1 << zoom;
        for (int row = 0; row < height; row++) {
            double y = north - (row + 0.5) * (north - south) / height;
            double ty = (y + HALF_WORLD) / (2 * HALF_WORLD) * count;
            for (int column = 0; column < width; column++) {
                double x = west + (column + 0.5) * (east - west) / width;
                double tx = ((x + HALF_WORLD) / (2 * HALF_WORLD) * count) % count;
                if (ty < 0 || ty >= count) continue;
                String key = zoom + "/" + (int) tx + "/" + (int) ty;
                if (!read.containsKey(key)) {
                    File file = new File(tiles, key + ".png");
                    read.put(key, file.exists() ? ImageIO.read(file) : null);
                }
                BufferedImage tile = read.get(key);
                if (tile == null) continue;
                int px = (int) ((tx - Math.floor(tx)) * tile.getWidth());
                // TMS rows count up from the south, image rows down from the north.
                int py = (int) ((1 - (ty - Math.floor(ty))) * tile.getHeight());
                frame.setRGB(column, row, tile.getRGB(px, Math.min(py, tile.getHeight() - 1)));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(frame, "png", png);
        call.body = png.toByteArray();
        return true;
    }
}
