// Stand-in for the WSI map SDK (not served; a map renderer): the lowest level that the SDK's log prints.
package com.wsi.mapsdk.log;

public class MLog {
    public static int minLevel = 8;
}
