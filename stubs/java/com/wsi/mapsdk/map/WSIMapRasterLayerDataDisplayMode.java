// Stand-in for the WSI map SDK (not served; a map renderer): one frame shown (STATIC) or the frames looping (LOOPING).
package com.wsi.mapsdk.map;

public enum WSIMapRasterLayerDataDisplayMode {
    STATIC, LOOPING
}
