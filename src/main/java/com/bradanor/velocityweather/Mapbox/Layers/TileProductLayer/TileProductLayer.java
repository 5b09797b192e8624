/*
 * Shows a tiled weather product as a Mapbox raster layer and plays its animation through a
 * separate image layer. onCreate copies the options, builds three loaders and asks the instances
 * loader for the newest instance. Its callback stores the time and issue time in the product
 * loader, then rebuilds the tile source and layer under ids derived from the product code. During
 * animation, prepareAnimation creates or updates an image source sized to the WMS map rect,
 * updateFrame swaps in each frame bitmap and hides the tile layer, and stopAnimation shows the
 * tile layer again and removes the animation layer.
 */
package com.bradanor.velocityweather.Mapbox.Layers.TileProductLayer;

import android.graphics.Bitmap;

import com.bradanor.velocityweather.Core.APIParameters;
import com.bradanor.velocityweather.Core.Models.ProductInstance;
import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimation;
import com.bradanor.velocityweather.Map.Animation.WMSAnimationDelegate;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductInstancesLoader;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductLoader;
import com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileProductWMSLoader;
import com.bradanor.velocityweather.Map.PointQuery.NWSAlertsPointQuery;
import com.bradanor.velocityweather.Map.PointQuery.PointQueryContract;
import com.bradanor.velocityweather.Map.PointQuery.TileProductPointQuery;
import com.bradanor.velocityweather.Mapbox.MapboxAnimationLayer;
import com.bradanor.velocityweather.Mapbox.MapboxHelper;
import com.bradanor.velocityweather.Mapbox.MapboxLayerOptions;
import com.bradanor.velocityweather.Mapbox.MapboxLayerType;
import com.bradanor.velocityweather.Mapbox.MbUtil;
import com.bradanor.velocityweather.Utilities.BitmapHelper;
import com.bradanor.velocityweather.Utilities.Log;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngQuad;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.Property;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.sources.ImageSource;
import com.mapbox.mapboxsdk.style.sources.RasterSource;
import com.mapbox.mapboxsdk.style.sources.TileSet;

import java.util.Locale;

public class TileProductLayer extends MapboxAnimationLayer implements WMSAnimationDelegate {
    /**
     * The animation source and layer ids are fixed constants, unlike layerId and sourceId, which
     * depend on the product code.
     */
    private static final String ID_ANIMATION_IMAGE_SRC = "ID_ANIMATION_IMAGE_SRC";
    private static final String ID_ANIMATION_LAYER_ID = "ID_ANIMATION_LAYER_ID";

    /**
     * Set by prepareAnimation; the bitmap is a blank image of the rect's size until updateFrame
     * supplies real frames.
     */
    private LatLngQuad animationQuad;
    private Bitmap animationBitmap;

    private TileProductWMSLoader wmsLoader;
    private TileProductInstancesLoader instancesLoader;
    private TileProductLoader productLoader;

    protected String productCode;
    protected String productConfig;
    protected String productName;
    /**
     * Built in onCreate from the product code, e.g. product code "p1" gives "tile_layer_p1" and
     * "tile_source_p1".
     */
    private String layerId;
    private String sourceId;
    /**
     * Kept here as well as in the instances loader so the setters can store values even when no
     * loader exists.
     */
    private int instancesLimit;
    private int maxAge;

    @Override
    protected void onUpdateOpacity() {
        Log.v("opacity - " + getOpacity() + "mapOpacity - " + getMapLayersOpacity());

        getMapboxMap().getStyle(style -> {
            RasterLayer animationLayer = style.getLayerAs(ID_ANIMATION_LAYER_ID);
            if (animationLayer != null) {
                // Effective opacity is the layer opacity times the map-wide opacity, e.g. 0.5 *
                // 0.8 = 0.4, applied alike to the animation and tile layers; a layer not yet added
                // is skipped.
                PropertyValue opacity = PropertyFactory.rasterOpacity(getOpacity() * getMapLayersOpacity());
                animationLayer.setProperties(opacity);
            }

            RasterLayer layer = style.getLayerAs(layerId);
            if (layer != null) {
                PropertyValue opacity = PropertyFactory.rasterOpacity(getOpacity() * getMapLayersOpacity());
                layer.setProperties(opacity);
            }
        });
    }

    /**
     * Does nothing; animation frames become visible only when updateFrame receives a bitmap.
     */
    @Override
    public void startAnimation() {
    }

    @Override
    public void stopAnimation() {
        // Restores the tile layer that updateFrame hid; the image source is left in place, so the
        // next prepareAnimation updates it instead of adding it.
        setLayerVisibility(layerId, "visible");
        weatherMap.removeLayerWithId(ID_ANIMATION_LAYER_ID);
    }

    @Override
    public void prepareAnimation(final MapHelper.WMSMapRect wmsMapRect) {
        Log.v("wmsMapRect " + wmsMapRect.frame.toString());
        animationQuad = MapboxHelper.getQuad(wmsMapRect);
        // Blank bitmap matching the rect's image width and height, used as the source image until
        // the first frame arrives.
        animationBitmap = BitmapHelper.createBitmap(wmsMapRect.imageWidth, wmsMapRect.imageHeight, 0);

        getMapboxMap().getStyle(style -> {
            // The quad can differ per animation, so an existing source is updated in place rather
            // than adding a second source under the same id.
            ImageSource existingSource = style.getSourceAs(ID_ANIMATION_IMAGE_SRC);
            if (existingSource != null) {
                existingSource.setCoordinates(animationQuad);
                existingSource.setImage(animationBitmap);
            } else {
                ImageSource imageSource = new ImageSource(ID_ANIMATION_IMAGE_SRC, animationQuad, animationBitmap);
                style.addSource(imageSource);
            }

            // The layer is added hidden and ranked at zIndex + 0.1, just after the tile layer's
            // zIndex, so frames draw over the tiles once updateFrame makes it visible.
            if (style.getLayer(ID_ANIMATION_LAYER_ID) == null) {
                RasterLayer rasterLayer = new RasterLayer(ID_ANIMATION_LAYER_ID, ID_ANIMATION_IMAGE_SRC);
                final PropertyValue<String> animVisibility = PropertyFactory.visibility(Property.NONE);
                final PropertyValue<Float> animOpacity = PropertyFactory.rasterOpacity(getOpacity() * getMapLayersOpacity());
                rasterLayer.setProperties(animVisibility, animOpacity);
                weatherMap.addLayer(rasterLayer, MapboxLayerType.FilledData, zIndex + 0.1f);
            }
        });
    }

    @Override
    public void updateFrame(final Animation animation, final Bitmap bitmap) {
        getMapboxMap().getStyle(style -> {
            final Layer animationLayer = style.getLayer(ID_ANIMATION_LAYER_ID);
            // Frames arriving before prepareAnimation has added the layer, or with a null bitmap,
            // are dropped; the cast relies on the image source added by prepareAnimation.
            if (animationLayer != null && bitmap != null) {
                ImageSource imageSource = (ImageSource) style.getSource(ID_ANIMATION_IMAGE_SRC);
                imageSource.setImage(bitmap);
                animationLayer.setProperties(PropertyFactory.visibility(Property.VISIBLE));

                final Layer layer = style.getLayer(layerId);
                if (layer != null) {
                    // Hides the tile layer so only the current frame shows; stopAnimation reverses
                    // this.
                    layer.setProperties(PropertyFactory.visibility(Property.NONE));
                }
            }
        });
    }

    @Override
    protected void onCreate(MapboxLayerOptions options) {
        // Fails unless the options are TileProductLayerOptions, whose product fields are read
        // below.
        final TileProductLayerOptions tileProductLayerOptions =
                Preconditions.checkInstanceOf(options, TileProductLayerOptions.class);

        Log.v(String.format("%s, %s, timestep - %f, limit - %d, maxAge - %d", tileProductLayerOptions.productCode,
                tileProductLayerOptions.productConfig, tileProductLayerOptions.productTimestep,
                tileProductLayerOptions.instancesLimit, tileProductLayerOptions.getMaxAge()));

        animated = tileProductLayerOptions.animated;
        productName = tileProductLayerOptions.productName;
        productCode = tileProductLayerOptions.productCode;
        productConfig = tileProductLayerOptions.productConfig;
        timestep = tileProductLayerOptions.productTimestep;
        maxAge = tileProductLayerOptions.getMaxAge();
        instancesLimit = tileProductLayerOptions.instancesLimit;
        layerId = String.format("%s_%s", "tile_layer", productCode);
        sourceId = String.format("%s_%s", "tile_source", productCode);

        // The loaders must exist before loadNewestInstance, because its callback writes to
        // productLoader.
        instancesLoader =
                new TileProductInstancesLoader(productCode, productConfig, instancesLimit, maxAge);
        productLoader = new TileProductLoader(productCode, productConfig);
        wmsLoader = new TileProductWMSLoader(productCode, productConfig);
        loadNewestInstance(instancesLoader);
    }

    @Override
    protected void onDestroy() {
        Log.v("onDestroy");
        // Cancels any pending instance request; after this, the setters only store their values
        // since instancesLoader is null.
        instancesLoader.cancel();
        instancesLoader = null;
        productLoader = null;
        removeLayers();
    }

    @Override
    protected void onRefresh() {
        // Reuses the same loader; a newer instance replaces the layer because addProductLayer
        // removes the old layer and source first.
        loadNewestInstance(instancesLoader);
    }

    @Override
    public com.bradanor.velocityweather.Map.Animation.Animation getAnimation() {
        // Returns null for non-animated products; otherwise each call builds a new WMSAnimation
        // over the aligned map rect with this layer as its delegate.
        if (!animated) {
            return null;
        }
        return new WMSAnimation(timestep, getAlignedWMSMapRect(), this, wmsLoader,
                instancesLoader);
    }

    @Override
    public String getLayerId() {
        return layerId;
    }

    @Override
    public void getPointQuery(LatLng coordinate, PointQueryContract.Callback callback) {
        Preconditions.checkNotNull(coordinate, "coordiante cannot be null");
        Preconditions.checkNotNull(callback, "callback cannot be null");

        // A new query loader is built per call, so it uses the time last stored by
        // onInstanceLoaded; the coordinate is converted from the Mapbox type first.
        createPointQueryLoader().getPointQuery(MbUtil.toGm(coordinate), callback);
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

    /**
     * If called before onCreate, the value is later overwritten by the options there.
     */
    public void setInstancesLimit(final int instancesLimit) {
        this.instancesLimit = instancesLimit;
        if (instancesLoader == null) {
            return;
        }
        instancesLoader.setInstancesLimit(instancesLimit);
    }

    /**
     * Same rule as setInstancesLimit: stored always, forwarded only while the instances loader
     * exists.
     */
    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
        if (instancesLoader == null) {
            return;
        }
        instancesLoader.setMaxAge(maxAge);
    }

    // Forecast products are requested by issue time in the path and valid time as a parameter.
    private static APIParameters buildApiParameters(final String timestamp, final String forecastIssuedTime) {
        // With an issue time such as "T0", the request carries valid_time set to the instance
        // time; with a null or empty issue time, no parameters are sent.
        if(forecastIssuedTime != null && !forecastIssuedTime.isEmpty())
            return new APIParameters("valid_time", timestamp);

        return new APIParameters();
    }

    private void loadNewestInstance(TileProductInstancesLoader instancesLoader) {
        Log.v("updateProductInstances");
        instancesLoader.requestNewestProductInstance(new TileProductInstancesLoader.ProductInstanceCallback() {
            @Override
            public void onInstanceLoaded(final ProductInstance instance, final String forecastIssuedTime) {
                // Stored in productLoader so later point queries ask about the same instance the
                // layer shows.
                productLoader.setTimestamp(instance.time);
                productLoader.setForecastIssuedTime(forecastIssuedTime);
                addProductLayer(instance.time, forecastIssuedTime);
            }

            // No data leaves the current layer as it is.
            @Override
            public void onDataNotAvailable() {
            }
        });
    }

    private void addProductLayer(final String timestamp, final String forecastIssuedTime) {
        final APIParameters parameters = buildApiParameters(timestamp, forecastIssuedTime);
        // Any non-empty issue time takes the path slot in place of the instance time.
        String requestedTimestamp = (forecastIssuedTime != null && !forecastIssuedTime.isEmpty())
                ? forecastIssuedTime : timestamp;

        // For code "p1", config "c1" and time "t", the path is
        // "tms/1.0.0/p1+c1+t/{z}/{x}/{y}.png", signed against the current API host with the
        // parameters above; Mapbox fills the placeholders per tile.
        final String url = SDKConfiguration.getAPIClient()
                .signURL(SDKConfiguration.getAPIHostController().get(),
                String.format(Locale.US,
                        "tms/1.0.0/%s+%s+%s/{z}/{x}/{y}.png",
                        productCode, productConfig, requestedTimestamp), parameters);

        TileSet tileSet = new TileSet("tileset", url);
        // TMS scheme counts tile rows from the south, matching the tms path of the URL.
        tileSet.setScheme("tms");

        // The old layer and source are removed first so both can be re-added under the same ids on
        // refresh.
        removeLayers();

        getMapboxMap().getStyle(style -> {
            // Tiles are 256 pixels square.
            style.addSource(new RasterSource(sourceId, tileSet, 256));
            RasterLayer rasterLayer = new RasterLayer(layerId, sourceId);
            final PropertyValue<Float> opacity = PropertyFactory.rasterOpacity(getOpacity() * getMapLayersOpacity());
            rasterLayer.setProperties(opacity);
            weatherMap.addLayer(rasterLayer, MapboxLayerType.FilledData, zIndex);
        });
    }

    private PointQueryContract.Loader createPointQueryLoader() {
        // Alert products are queried by their alert type with the "alert-" prefix removed; all
        // others go to a tile query for this product and config.
        if (isAlertProduct(productCode)) {
            String productCodeByType = toApiProductCode(productCode);
            return new NWSAlertsPointQuery(productCodeByType);
        } else {
            TileProductPointQuery query = new TileProductPointQuery(productCode, productConfig);
            // These values come from the last onInstanceLoaded, so they match the instance on the
            // map.
            query.forecastIssuedTime = productLoader.getForecastIssuedTime();
            query.timestamp = productLoader.getTimestamp();
            return query;
        }
    }

    /**
     * Strips the prefix from the four alert codes, e.g. "alert-marine" becomes "marine"; any other
     * code is returned unchanged.
     */
    private String toApiProductCode(String productCode) {
        switch (productCode) {
            case "alert-all-poly": return "all-poly";
            case "alert-poly": return "poly";
            case "alert-all": return "all";
            case "alert-marine": return "marine";
            default: return productCode;
        }
    }

    /**
     * True for exactly the four codes toApiProductCode maps, so both switches must list the same
     * codes.
     */
    private boolean isAlertProduct(String productCode) {
        switch (productCode) {
            case "alert-all-poly": {
                return true;
            }
            case "alert-poly": {
                return true;
            }
            case "alert-all": {
                return true;
            }
            case "alert-marine": {
                return true;
            }
            default: return false;
        }
    }

    /**
     * Used both on destroy and before each re-add in addProductLayer; source removal follows layer
     * removal because the layer uses the source.
     */
    private void removeLayers() {
        weatherMap.removeLayerWithId(layerId);
        weatherMap.removeSourceWithId(sourceId);
    }

    /**
     * visibilityMode is a Mapbox visibility value such as "visible" or "none"; a missing layer is
     * ignored.
     */
    private void setLayerVisibility(String layerId, String visibilityMode) {
        getMapboxMap().getStyle(st -> {
            Layer layer = st.getLayer(layerId);
            if (layer != null) {
                layer.setProperties(PropertyFactory.visibility(visibilityMode));
            }
        });
    }
}
