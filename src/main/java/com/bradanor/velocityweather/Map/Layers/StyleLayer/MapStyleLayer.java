/*
 * Shows one product as map tiles. TileManager gets each tile's bytes from StyleTileDataSource,
 * which runs a synchronous MapProductRequest for productCode. Tiles are refreshed on creation and
 * on each camera change, and the manager is closed on destroy.
 */
package com.bradanor.velocityweather.Map.Layers.StyleLayer;

import android.graphics.Paint;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Requests.MapProductRequest;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager.TileManager;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager.TileManagerDataSource;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;

public final class MapStyleLayer extends Layer {

  private Paint paint = new Paint();
  private TileManager tileManager;

  private String productCode = null;

  @Override
  protected void onCreate(LayerOptions options) {
    // productCode is set before the TileManager exists, because the data source reads it on every
    // fetch.
    productCode = ((MapStyleLayerOptions) options).productCode;

    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);

    tileManager = new TileManager(getContext(), this, new StyleTileDataSource());
    tileManager.setProduct(productCode, 1f, getZIndex());
    tileManager.updateTiles(getCameraPosition(), getProjection());
  }

  @Override protected void onDestroy() {
    tileManager.close();
  }

  @Override
  protected void onCameraChange(CameraPosition position, Projection projection) {
    tileManager.updateTiles(getCameraPosition(), getProjection());
  }

  private class StyleTileDataSource implements TileManagerDataSource {

    @Nullable @Override public byte[] fetchTileData(int x, int y, int z) {
      // The row index is flipped: at z=2 there are 4 rows, so y=0 is requested as row 3 and y=3 as
      // row 0.
      return new MapProductRequest(productCode, z, x, (1 << z) - y - 1).executeSync();
    }
  }

}
