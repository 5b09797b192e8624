// Stand-in for the WSI map SDK (not served; a map renderer): whether a raster layer's loop ends now (PAST) or runs into the forecast (FUTURE).
package com.wsi.mapsdk.map;

public enum WSIMapRasterLayerTimeDisplayMode {
    PAST, FUTURE
}
