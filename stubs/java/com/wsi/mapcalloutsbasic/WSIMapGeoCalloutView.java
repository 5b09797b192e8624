// Stand-in for the WSI map SDK's basic callouts (not served): one line per overlay that a tap hit,
// with its details once fetched and the tap's time in the given time zone.
package com.wsi.mapcalloutsbasic;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wsi.mapsdk.map.WSIMapCalloutInfoList;
import com.wsi.mapsdk.map.WSIMapGeoOverlay;
import com.wsi.mapsdk.map.WSIMapView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WSIMapGeoCalloutView extends LinearLayout {

    public WSIMapGeoCalloutView(WSIMapView mapView, WSIMapCalloutInfoList list, TimeZone timeZone) {
        super(mapView.getContext());
        setOrientation(VERTICAL);
        setBackgroundColor(0xCC202020);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm z", Locale.US);
        format.setTimeZone(timeZone);
        for (WSIMapGeoOverlay overlay : list.getOverlays()) {
            TextView line = new TextView(getContext());
            String details = list.getDetails(overlay);
            line.setText(overlay.getName() + " " + format.format(new Date(list.getTime()))
                    + (details != null ? "\n" + details : ""));
            line.setTextColor(Color.WHITE);
            line.setPadding(16, 8, 16, 8);
            addView(line);
        }
    }
}
