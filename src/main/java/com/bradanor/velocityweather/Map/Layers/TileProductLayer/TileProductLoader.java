/*
 * Supplies tile bytes to TileManager by running one blocking TileProductRequest per tile for the
 * stored product, config, instance time and forecast issue time. TileProductLayer sets the two
 * times when an instance loads and reads them back for point queries.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Requests.TileProductRequest;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager.TileManagerDataSource;

public class TileProductLoader implements TileManagerDataSource {

    protected String productCode;
    protected String productConfig;

    /**
     * Null until the first setTimestamp call; TileProductLayer treats null as meaning no instance
     * is loaded yet.
     */
    private String timestamp;
    private String forecastIssuedTime;

    public TileProductLoader(String productCode, String productConfig) {
        this.productCode = productCode;
        this.productConfig = productConfig;
    }

    @Nullable
    @Override
    public byte[] fetchTileData(int x, int y, int zoom) {
        // The request takes zoom before x and y, unlike this method's parameter order.
        TileProductRequest request = new TileProductRequest(productCode, productConfig, zoom, x, y, timestamp, forecastIssuedTime);

        // Blocks the calling thread until the request finishes; a null result is passed back to
        // the tile manager.
        return request.executeSync();
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setForecastIssuedTime(String forecastIssuedTime) {
        this.forecastIssuedTime = forecastIssuedTime;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getForecastIssuedTime() {
        return forecastIssuedTime;
    }
}
