// Stand-in for the WSI map SDK (not served; a map renderer): told of the map's layer, frame and overlay changes, on the main thread.
package com.wsi.mapsdk.map;

public interface WSIMapDelegate {
    void onActiveRasterLayerTilesFrameChanged(int frameIdx, int frameCount, long validTimeMs, long timeOfMapUpdateMs, WSIRasterLayerLoopTimes loopTimes);

    void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode dataDisplayMode);

    void onActveRasterLayerLoopTimesChanged(WSIRasterLayerLoopTimes loopTimes);

    void onActiveRasterLayerTilesUpdateFailed(String reason);

    void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode timeDisplayMode);

    void onActiveRasterLayerChanged(WSIMapRasterLayer layer);

    void onGeoOverlayUpdated(WSIMapGeoOverlay geoOverlay);

    void onGeoOverlayUpdateFailed(WSIMapGeoOverlay geoOverlay);

    void onTimeChanged(String timeZoneId, long timeOfUpdateMS);
}
