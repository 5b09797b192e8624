/*
 * Static map helpers used by the settings screen and others. They look up display names in
 * MapActivity.mapLayers, find and activate raster layers compared by identifier, turn on an
 * overlay by exact name, add a local radar layer when the app defines one, and check for Wi-Fi.
 */
package com.calvabex.wsimapsdk.utli;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvabex.wsimapsdk.MapActivity;
import com.wsi.mapsdk.log.MapConfigInfo;
import com.wsi.mapsdk.map.WSIMapGeoOverlay;
import com.wsi.mapsdk.map.WSIMapRasterLayer;
import com.wsi.mapsdk.map.WSIMapView;
import com.wsi.mapsdk.radar.SweepArmLength;
import com.wsi.mapsdk.radar.SweepArmSpeed;
import com.wsi.mapsdk.utils.WLatLng;
import com.wsi.mapsdk.utils.WTimeUnit;

import java.util.List;

public final class LayerUtil
{
    private LayerUtil()
    {}

    @NonNull
    public static String getAppTitle(Context context) {
        boolean isDebug = MapConfigInfo.isDebug;
        // Returns the same fixed title whatever the context.
        return "Interactive Radar";
    }

    public static void addRadars(@NonNull WSIMapView mapView) {
        try {
            Context context = mapView.getContext();
            // The resource is found by name at run time; getIdentifier returns 0 when the app
            // defines no local_radar_id, and then no radar is added.
            int resId = context.getResources().getIdentifier("local_radar_id", "string", context.getPackageName());
            if (resId > 0){
                // Fixed position, sweep arm length 240, and a sweep period of 6 seconds converted
                // to milliseconds (6000).
                mapView.addLocalRadarLayer(
                        context.getString(resId),
                        "LocalRadar",
                        new WLatLng(34.7658, -86.8683),
                        new SweepArmLength(240),
                        new SweepArmSpeed(WTimeUnit.fromSeconds.toMillisLong(6)),
                        0.2f,
                        Color.RED);
            }
        }
        catch (Resources.NotFoundException e) {
            Log.e("addRadar", e.getLocalizedMessage());
        }
    }

    public static String getLayerName(@NonNull WSIMapView mapView, @NonNull WSIMapRasterLayer rasterLayer
            , boolean isActive)
    {
        // The result depends only on the trimmed layer name, and is null when the name has no
        // entry.
        return MapActivity.mapLayers.get(rasterLayer.getName().trim());
    }

    public static WSIMapRasterLayer findRasterLayer(WSIMapView mapView, String layerIdentifier)
    {
        // Linear search that returns the first layer with that identifier, or null.
        WSIMapRasterLayer layer = null;
        for (WSIMapRasterLayer l : mapView.getWSIMap().getAvailableRasterLayers()) {
            if (sameRasterLayer(l, layerIdentifier)) {
                layer = l;
                break;
            }
        }
        return layer;
    }

    public static void setActiveRasterLayer(Context context, WSIMapView mapView,
                                            @Nullable WSIMapRasterLayer layer)
    {
        // Nothing happens for a null layer or the already active one, so reselecting a layer does
        // not reload it.
        if (layer != null && !sameRasterLayer(layer, mapView.getWSIMap().getActiveRasterLayer()))
        {
            // The fast-connection flag is refreshed from the Wi-Fi check before the switch.
            mapView.getDataManager().isFastConnection = isWifi(context);
            mapView.getWSIMap().setActiveRasterLayer(layer, mapView);
            mapView.getWSIMapViewController().setRasterLayerFrameLoopingLimit(0, 20);
        }

    }

    public static boolean sameRasterLayer(WSIMapRasterLayer l1, WSIMapRasterLayer l2)
    {
        // False when either layer is null; otherwise the identifiers are compared with equals.
        return l1 != null && l2 != null && l1.getLayerIdentifier().equals(l2.getLayerIdentifier());
    }

    private static boolean sameRasterLayer(WSIMapRasterLayer l1, String identifier)
    {
        return l1 != null && l1.getLayerIdentifier().equals(identifier);
    }


    public static void setActiveOverlayByName(Context context, WSIMapView mapView, String productName)
    {

        List<WSIMapGeoOverlay> geoOverlays = mapView.getWSIMap().getAllGeoOverlays();
        for (WSIMapGeoOverlay overlay: geoOverlays) {
            // Exact, case-sensitive match on the untrimmed name; only the first match is turned
            // on.
            if(productName.equals(overlay.getName())){
                overlay.turnOnOverlay(mapView);
                break;
            }
        }
    }


    /**
     * True below API 23. False if there is no connectivity service or no active network's
     * capabilities. Otherwise true only for a Wi-Fi transport.
     */
    public static boolean isWifi(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities network_capabilities = connectivityManager
                    .getNetworkCapabilities(connectivityManager.getActiveNetwork());
            return (network_capabilities != null) &&
                    network_capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
        return true;
    }
}
