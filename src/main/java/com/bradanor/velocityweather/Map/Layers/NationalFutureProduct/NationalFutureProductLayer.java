/*
 * Shows a national forecast product as map tiles and, when animated, as frames on a ground
 * overlay. onCreate builds instance loaders for two product codes, merged for animation, while
 * tiles and point queries use only the first code. Still tiles are drawn only after the newest
 * instance sets the tile loader's timestamp, and each refresh repeats that lookup. During
 * animation the tile manager is hidden and a ground overlay shows each frame bitmap; tiles return
 * when it stops.
 */
package com.bradanor.velocityweather.Map.Layers.NationalFutureProduct;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimationDelegate;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager.TileManager;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductInstancesLoader;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLoader;
import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.Map.PointQuery.TileProductPointQuery;
import com.bradanor.velocityweather.Utilities.BitmapHelper;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class NationalFutureProductLayer extends AnimationLayer implements WMSAnimationDelegate {

    /**
     * Instance limit and maximum age from the options, passed to both instance loaders.
     */
    public int instancesLimit;
    public int maxAge;
    protected String productName;
    protected String productCode;
    protected String productConfig;

    private NationalFutureProductInstancesLoader instancesLoader;
    private NationalFutureProductWMSLoader wmsLoader;

    private TileProductLoader tileLoader;
    private TileManager tileManager;

    private GroundOverlay groundOverlay;

    @Override
    protected void onCreate(LayerOptions options) {
        NationalFutureProductLayerOptions nOpt = Preconditions.checkInstanceOf(options, NationalFutureProductLayerOptions.class);

        animated = nOpt.animated;
        productName = nOpt.productName;
        // Fixed to the first code, not taken from the options, so tiles and point queries always
        // use it.
        productCode = "C39-0x0302-0";
        productConfig = "Mask1-Mercator";
        timestep = nOpt.productTimestep;
        maxAge = nOpt.getMaxAge();
        instancesLimit = nOpt.instancesLimit;

        // Both loaders share the config, limit and age and differ only in product code.
        TileProductInstancesLoader firstLoader  = new TileProductInstancesLoader("C39-0x0302-0", productConfig, instancesLimit, maxAge);
        TileProductInstancesLoader secondLoader = new TileProductInstancesLoader("C39-0x0309-0", productConfig, instancesLimit, maxAge);
        instancesLoader = new NationalFutureProductInstancesLoader(firstLoader, secondLoader);

        tileLoader = new TileProductLoader("C39-0x0302-0", productConfig);
        wmsLoader = new NationalFutureProductWMSLoader("C39-0x0302-0", "C39-0x0309-0", productConfig);

        tileManager = new TileManager(getContext(), this, tileLoader);
        // Set with the bare code before any instance is known; no tiles are requested yet because
        // onCameraChange waits for a timestamp.
        tileManager.setProduct(productCode, getMapLayersOpacity() * getOpacity(), getZIndex());
        loadNewestInstance(instancesLoader);
    }

    @Override
    public Animation getAnimation() {
        if (!animated) return null;
        // Frames come from the WMS loader for both codes, timed by the merged instances of both
        // loaders.
        return new WMSAnimation(timestep, getAlignedWMSMapRect(), this, wmsLoader, instancesLoader);
    }

    @Override
    protected void onDestroy() {
        instancesLoader.cancel();
        tileManager.close();
    }

    @Override
    protected void onCameraChange(CameraPosition cameraPosition, Projection projection) {
        super.onCameraChange(cameraPosition, projection);

        // No tiles before the first instance gives the time they are of.
        if (tileLoader.getTimestamp() == null) {
            return;
        }
        tileManager.updateTiles(getCameraPosition(), getProjection());
    }

    @Override
    public void onRefresh() {
        loadNewestInstance(instancesLoader);
    }

    private void loadNewestInstance(NationalFutureProductInstancesLoader loader) {
        loader.requestNewestProductInstance(new TileProductInstancesLoader.ProductInstanceCallback() {
            @Override
            public void onInstanceLoaded(ProductInstance instance, String forecast) {
                // On the first instance the stored timestamp is null, so equals is false and
                // setProduct runs, e.g. time T gives the key productCode + "+" + T.
                if (!instance.time.equals(tileLoader.getTimestamp())) {
                    // Tiles are kept per instance, as in TileProductLayer, so a newer instance's
                    // tiles are fetched.
                    tileManager.setProduct(productCode + "+" + instance.time, getMapLayersOpacity() * getOpacity(), getZIndex());
                }
                // The timestamp is overwritten only after the comparison above, which needs the
                // old value.
                tileLoader.setTimestamp(instance.time);
                tileLoader.setForecastIssuedTime(forecast);
                // Tiles are requested here because camera changes before this point returned
                // early.
                tileManager.updateTiles(getCameraPosition(), getProjection());
            }

            @Override
            public void onDataNotAvailable() { }
        });
    }

    @Override
    protected void onUpdateOpacity() {
        // Effective opacity is the map-wide value times this layer's, e.g. 0.8 × 0.5 = 0.4.
        tileManager.setOpacity(getMapLayersOpacity() * getOpacity());
    }

    @Override
    public void prepareAnimation(MapHelper.WMSMapRect mapRect) {
        LatLngBounds bounds = getAlignedVisibleRegion();

        Bitmap bitmap = BitmapHelper.createBitmap(mapRect.imageWidth, mapRect.imageHeight, 0);

        // The overlay covers the aligned visible region and starts hidden; transparency is one
        // minus effective opacity, e.g. 0.4 opacity gives 0.6.
        groundOverlay = addGroundOverlay(new GroundOverlayOptions()
                .positionFromBounds(bounds)
                .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                .zIndex(getZIndex())
                .visible(false)
                .transparency(1f - getMapLayersOpacity() * getOpacity()));
    }

    @Override
    public void startAnimation() {
        tileManager.setVisible(false);
        // Requires prepareAnimation to have created groundOverlay first.
        groundOverlay.setVisible(true);
    }

    @Override
    public void stopAnimation() {
        tileManager.setVisible(true);
        groundOverlay.setVisible(false);
        // The overlay is removed on stop, so prepareAnimation must run again before the next
        // start.
        groundOverlay.remove();
    }

    @Override
    public void updateFrame(Animation animation, Bitmap bitmap) {
        // A null frame hides the overlay instead of leaving the previous frame on screen.
        if (bitmap != null) {
            groundOverlay.setVisible(true);
            groundOverlay.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
        } else {
            groundOverlay.setVisible(false);
        }
    }

    private PointQueryContract.Loader createPointQuery() {
        TileProductPointQuery pointQuery = new TileProductPointQuery(productCode, productConfig);
        // The query uses the time and forecast of the latest still tile, which are null before the
        // first instance has loaded.
        pointQuery.forecastIssuedTime = tileLoader.getForecastIssuedTime();
        pointQuery.timestamp = tileLoader.getTimestamp();
        return pointQuery;
    }

    @Override
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull PointQueryContract.Callback callback) {
        Preconditions.checkNotNull(coordinate, "coordiante cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        PointQueryContract.Loader pointQuery = createPointQuery();
        pointQuery.getPointQuery(coordinate, callback);
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductConfig() {
        return productConfig;
    }

    public String getProductName() {
        return productName;
    }
}
