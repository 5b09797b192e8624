// Stand-in for the WSI map SDK (not served; a map renderer): the SDK's log output, printing to logcat.
package com.wsi.mapsdk.log;

import android.util.Log;

public class MLogOut {
    public final Printer outPrn = new Printer();

    public static class Printer {
        /** Logcat's longest tag. */
        public int maxTagLen() {
            return 23;
        }

        public void println(int level, String tag, String msg) {
            Log.println(Math.max(level, Log.VERBOSE), tag, msg);
        }
    }
}
