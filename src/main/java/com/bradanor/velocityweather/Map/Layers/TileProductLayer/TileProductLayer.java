/*
 * Shows a weather tile product on the map: map tiles while the layer is still, and a single ground
 * overlay while it animates. onCreate reads TileProductLayerOptions and builds three loaders: one
 * for product instances, one for tiles and one for WMS frames. The tile loader is handed to a
 * TileManager, and the layer then requests the newest instance. When the instance arrives, its
 * time is stored on the tile loader and tiles are drawn; camera moves redraw tiles only once that
 * time is known. Point queries go to an alerts query for the four alert codes, and to a tile
 * product query stamped with the current instance otherwise.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimationDelegate;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager.TileManager;
import com.bradanor.velocityweather.Map.PointQuery.NWSAlertsPointQuery;
import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.Map.PointQuery.TileProductPointQuery;
import com.bradanor.velocityweather.Utilities.BitmapHelper;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * <p>
 * TileProductLayer is a map layer of type {@link AnimationLayer}
 * which allows to display a tile product.
 */
public class TileProductLayer extends AnimationLayer implements WMSAnimationDelegate {

    protected String productName;
    protected String productCode;
    protected String productConfig;
    /**
     * Copied from the options in onCreate and kept here so the setters below can store a new value
     * even when no loader exists.
     */
    private int maxAge;
    private int instancesLimit;
    /**
     * Manages the map tiles shown while the layer is not animating
     */
    private TileManager tileManager;
    /**
     * Nulled in onDestroy, so setMaxAge and setInstancesLimit called afterwards only store their
     * value.
     */
    private TileProductInstancesLoader instancesLoader;
    /**
     * Its timestamp stays null until the first instance loads; onCameraChange uses that to skip
     * drawing.
     */
    private TileProductLoader tileLoader;
    private TileProductWMSLoader wmsLoader;

    /**
     * Non-null only between prepareAnimation and stopAnimation; every method that touches it
     * returns early on null.
     */
    @Nullable
    private GroundOverlay groundOverlay;

    @Override
    protected void onCreate(LayerOptions genericOptions) {
        // Only TileProductLayerOptions are accepted here; the cast gives access to the product
        // fields.
        TileProductLayerOptions options = Preconditions.checkInstanceOf(genericOptions, TileProductLayerOptions.class);

        Log.v(String.format("%s, %s, timestep - %f, limit - %d, maxAge - %d",
                options.productCode,
                options.productConfig,
                options.productTimestep,
                options.instancesLimit,
                options.getMaxAge()));

        animated = options.animated;
        productName = options.productName;
        productCode = options.productCode;
        productConfig = options.productConfig;
        timestep = options.productTimestep;
        maxAge = options.getMaxAge();
        instancesLimit = options.instancesLimit;

        instancesLoader = new TileProductInstancesLoader(productCode, productConfig, instancesLimit, maxAge);
        tileLoader = new TileProductLoader(productCode, productConfig);
        wmsLoader = new TileProductWMSLoader(productCode, productConfig);

        tileManager = new TileManager(getContext(), this, tileLoader);
        // The first product key is the bare code; it is replaced by code plus instance time once
        // an instance loads. Opacity multiplies the layer value by the global map-layer value, so
        // 0.8 and 0.5 give 0.4.
        tileManager.setProduct(productCode, getMapLayersOpacity() * getOpacity(), getZIndex());

        // No tiles are requested here; drawing waits for the instance callback to set the
        // timestamp.
        loadProductInstances(instancesLoader);
    }

    @Override
    public Animation getAnimation() {
        // Layers built with the non-animated constructor or animated(false) produce no animation.
        if (!animated)
            return null;
        // Each call builds a new animation over the currently aligned WMS rectangle. It shares
        // this layer's WMS and instance loaders and uses the layer as its delegate.
        return new WMSAnimation(timestep, this.getAlignedWMSMapRect(), this, wmsLoader, instancesLoader);
    }

    @Override
    protected void onDestroy() {
        Log.v("onDestroy");

        // Pending instance requests are cancelled before the loader is dropped, so a late callback
        // is not started through it.
        instancesLoader.cancel();
        instancesLoader = null;
        tileLoader = null;
        tileManager.close();
        tileManager = null;
    }

    @Override
    protected void onCameraChange(CameraPosition position, @NonNull Projection projection) {
        super.onCameraChange(position, projection);
        Log.v("position " + position.toString());

        // Without an instance time, tiles would be fetched with no timestamp, so moves before the
        // first instance loads draw nothing.
        if (tileLoader.getTimestamp() == null) {
            return;
        }

        tileManager.updateTiles(getCameraPosition(), getProjection());
    }

    @Override
    protected void onRefresh() {
        // Re-requests the newest instance; if its time has not changed, the tile product key is
        // kept and only the tiles are updated.
        loadProductInstances(instancesLoader);
    }

    /**
     * Sets the age of product instances to be loaded.
     * <p>
     * Overrides the maxAge defined in {@link #onCreate(LayerOptions)}.
     *
     * @param maxAge the product instance max age
     */
    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;

        if (instancesLoader == null)
            return;

        // Forwarded so that the next instance request uses the new age.
        instancesLoader.setMaxAge(maxAge);
    }

    /**
     * Sets the maximum number of product instances to load.
     * <p>
     * Overrides the instancesLimit defined in {@link #onCreate(LayerOptions)}.
     *
     * @param instancesLimit the max number of instances to load
     */
    public void setInstancesLimit(int instancesLimit) {
        this.instancesLimit = instancesLimit;

        if (instancesLoader == null)
            return;

        instancesLoader.setInstancesLimit(instancesLimit);
    }

    private void loadProductInstances(TileProductInstancesLoader loader) {
        Log.v("updateProductInstances");

        loader.requestNewestProductInstance(new TileProductInstancesLoader.ProductInstanceCallback() {
            @Override
            public void onInstanceLoaded(ProductInstance instance, String forecastIssuedTime) {
                // On the first load the stored timestamp is null, so the comparison fails and the
                // key is set. With "T1" loaded, a refresh returning "T1" keeps the tiles, while
                // "T2" switches the key to code+"+"+"T2".
                if (!instance.time.equals(tileLoader.getTimestamp())) {
                    // Tiles are kept and shown per instance, so a newer instance's tiles are
                    // fetched instead of the last instance's staying on the map.
                    tileManager.setProduct(productCode + "+" + instance.time, getMapLayersOpacity() * getOpacity(), getZIndex());
                }
                // Set before updateTiles so that the fetches it triggers carry the new instance
                // time and forecast issue time.
                tileLoader.setTimestamp(instance.time);
                tileLoader.setForecastIssuedTime(forecastIssuedTime);

                tileManager.updateTiles(getCameraPosition(), getProjection());
            }

            @Override
            public void onDataNotAvailable() {
            }
        });
    }

    @Override
    protected void onUpdateOpacity() {
        Log.v("opacity - " + getOpacity() + "mapOpacity - " + getMapLayersOpacity());
        tileManager.setOpacity(getMapLayersOpacity() * getOpacity());

        if (groundOverlay == null)
            return;

        // GroundOverlay transparency is the inverse of opacity, so an opacity of 0.4 becomes a
        // transparency of 0.6.
        groundOverlay.setTransparency(1 - (getMapLayersOpacity() * getOpacity()));
    }

    @Override
    public void prepareAnimation(MapHelper.WMSMapRect wmsMapRect) {
        Log.v("wmsMapRect " + wmsMapRect.frame.toString());
        // The overlay covers the aligned visible region. It starts with a transparent bitmap of
        // the WMS image size and stays hidden until startAnimation shows it.
        LatLngBounds bounds = getAlignedVisibleRegion();
        Bitmap defaultBitmap = BitmapHelper.createBitmap(wmsMapRect.imageWidth, wmsMapRect.imageHeight, Color.TRANSPARENT);

        groundOverlay = addGroundOverlay(
                new GroundOverlayOptions()
                        .positionFromBounds(bounds)
                        .image(BitmapDescriptorFactory.fromBitmap(defaultBitmap))
                        .zIndex(getZIndex())
                        .visible(false)
                        .transparency((1 - (getOpacity() * getMapLayersOpacity())))
        );
    }

    @Override
    public void startAnimation() {
        // The tiles are hidden even when no overlay was prepared.
        tileManager.setVisible(false);

        if (groundOverlay == null)
            return;

        groundOverlay.setVisible(true);
    }

    @Override
    public void stopAnimation() {
        tileManager.setVisible(true);

        if (groundOverlay == null)
            return;

        // The overlay is removed and nulled, so the next animation needs prepareAnimation again,
        // and later updateFrame calls do nothing.
        groundOverlay.setVisible(false);
        groundOverlay.remove();
        groundOverlay = null;
    }

    @Override
    public void updateFrame(Animation animation, @Nullable Bitmap bitmap) {
        if (groundOverlay == null)
            return;

        // A null frame hides the overlay instead of leaving the previous frame on screen.
        if (bitmap != null) {
            groundOverlay.setVisible(true);
            groundOverlay.setImage(BitmapDescriptorFactory.fromBitmap(bitmap));
        } else {
            groundOverlay.setVisible(false);
        }
    }

    private boolean isAlertProduct(String productCode) {
        // These four codes are served by the alerts point query rather than by the tile product
        // query.
        switch (productCode) {
            case "alert-all":
            case "alert-all-poly":
            case "alert-poly":
            case "alert-marine":
                return true;
        }

        return false;
    }

    /**
     * Maps each alert code to the alert type name; any other code is returned unchanged.
     */
    private String toAlertTypeName(String productCode) {
        switch (productCode) {
            case "alert-all":
                return "all";
            case "alert-all-poly":
                return "all-poly";
            case "alert-poly":
                return "poly";
            case "alert-marine":
                return "marine";
        }

        return productCode;
    }

    private PointQueryContract.Loader createPointQueryLoader() {
        if (isAlertProduct(productCode)) {
            String alertType = toAlertTypeName(productCode);
            return new NWSAlertsPointQuery(alertType);
        }

        // Copies the current instance time and forecast issue time, so the query matches the tiles
        // being shown.
        TileProductPointQuery pointQuery = new TileProductPointQuery(productCode, productConfig);
        pointQuery.forecastIssuedTime = tileLoader.getForecastIssuedTime();
        pointQuery.timestamp = tileLoader.getTimestamp();

        return pointQuery;
    }

    @Override
    public void getPointQuery(@NonNull LatLng coordinate, @NonNull PointQueryContract.Callback callback) {
        Preconditions.checkNotNull(coordinate, "coordiante cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        // A new loader is created for every query, so it always picks up the latest instance time.
        PointQueryContract.Loader loader = createPointQueryLoader();

        loader.getPointQuery(coordinate, callback);
    }

    /**
     * @return The code for the product in this layer.
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * @return The product config parameter passed to the tile API for this layer.
     */
    public String getProductConfig() {
        return productConfig;
    }

    /**
     * @return The name for the product in this layer.
     */
    public String getProductName() {
        return productName;
    }
}
