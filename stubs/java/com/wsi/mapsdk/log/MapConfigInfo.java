// Stand-in for the WSI map SDK (not served; a map renderer): the SDK's debug switch, on for a debuggable app.
package com.wsi.mapsdk.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class MapConfigInfo {
    public static boolean isDebug;

    public static void updateDebugState(Context context, ApplicationInfo info) {
        isDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
