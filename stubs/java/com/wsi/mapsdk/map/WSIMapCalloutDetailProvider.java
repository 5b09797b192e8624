// Stand-in for the WSI map SDK (not served; a map renderer): fetches a callout's details (the overlays' products) and tells its listener, unless cancelled.
package com.wsi.mapsdk.map;

import android.os.Handler;
import android.os.Looper;

public class WSIMapCalloutDetailProvider {

    public interface ChangeListener {
        void detailsUpdated();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cancelled;

    public void fetchDetailsFor(WSIMapCalloutInfoList list, ChangeListener listener) {
        handler.post(() -> {
            if (cancelled) {
                return;
            }
            for (WSIMapGeoOverlay overlay : list.getOverlays()) {
                list.details.put(overlay, "Product " + overlay.getPastProductId());
            }
            listener.detailsUpdated();
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
