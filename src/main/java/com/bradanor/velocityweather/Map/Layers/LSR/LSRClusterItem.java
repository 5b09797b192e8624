/*
 * Wraps one local storm report as a clustering item. It exposes the report's coordinate as the
 * marker position and its type string for choosing the marker icon.
 */
package com.bradanor.velocityweather.Map.Layers.LSR;

import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReport;
import com.bradanor.velocityweather.Utilities.clustering.ClusterItem;
import com.google.android.gms.maps.model.LatLng;

final class LSRClusterItem implements ClusterItem {
    private int index;
    private LatLng position;
    private LocalStormReport report;

    @Override
    public LatLng getPosition() {
        return position;
    }

    public LocalStormReport getReport() {
        return report;
    }

    public String getType() {
        return report.type;
    }

    LSRClusterItem(int anIndex, LatLng aCoordinate, LocalStormReport aLSR) {
        index = anIndex;
        position = aCoordinate;
        report = aLSR;
    }

    /**
     * Title and snippet stay empty; the layer builds its info window from the report itself.
     */
    @Override
    public String getSnippet() {
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }
}
