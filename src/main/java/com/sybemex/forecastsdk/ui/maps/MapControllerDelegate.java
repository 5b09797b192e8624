package com.sybemex.forecastsdk.ui.maps;

import com.bradanor.velocityweather.UI.Animation.AnimationBar;

import java.util.Date;

/** Told by MapController of the map's loading, products and lapse. */
public interface MapControllerDelegate {
    void mapLoaded();
    void centerMapOnCurrentLocation();
    void updateProductIndicators();
    void mapUpdated();
    void setAnimationBarState(AnimationBar.AnimationBarState state);
    void setAnimationBarProgress(Date frameDate, int progress);
}
