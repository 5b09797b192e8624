// Stand-in for the WSI map SDK (not served; a map renderer): the base map's style.
package com.wsi.mapsdk.map;

public enum WSIMapType {
    NORMAL, SATELLITE, HYBRID, DARK
}
