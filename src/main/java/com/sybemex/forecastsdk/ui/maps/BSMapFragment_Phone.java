/*
 * Binds the phone map screen's views, wires the layers and places buttons, and keeps the animation
 * bar in step with the map's lapse. onViewCreated looks up every view, including the inherited
 * legend bar fields, before the parent's onViewCreated runs. Once the map has loaded, the bar is
 * given the map. From then on, setAnimationBarState and setAnimationBarProgress pass each lapse
 * change on to the bar. lapseState records the last state, so isLapsing can answer without asking
 * the bar.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.UI.Animation.AnimationBar;
import com.bradanor.velocityweather.UI.Animation.AnimationBarView;
import com.bradanor.velocityweather.UI.LegendsBar.LegendsBarView;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.models.BSLocationModel;

import java.util.Date;

/** The map screen on a phone: product and place names on top, the layer picker and places buttons, the legend and lapse bars below. */
public class BSMapFragment_Phone extends AdvancedMapFragment {

    private TextView locationText, productText, severeText;
    private AnimationBarView animationBarView;
    /**
     * Starts as STOPPED, so isLapsing returns false until the first PLAYING state arrives.
     */
    private AnimationBar.AnimationBarState lapseState = AnimationBar.AnimationBarState.STOPPED;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        locationText = view.findViewById(R.id.tv_mapLocation);
        productText = view.findViewById(R.id.tv_mapProduct);
        severeText = view.findViewById(R.id.tv_mapSevere);
        legendsBarView = view.findViewById(R.id.legendsBarView);
        mLegendsBar = legendsBarView.getLegendsBar();
        animationBarView = view.findViewById(R.id.animationBarView);
        // The lambda calls through showLayerPicker, so a subclass that overrides it, as the tablet
        // screen does, changes what this button opens.
        view.findViewById(R.id.btn_mapLayers).setOnClickListener(v -> showLayerPicker());
        view.findViewById(R.id.btn_mapPlaces).setOnClickListener(v -> showPlacesChooser());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void mapLoaded() {
        super.mapLoaded();
        // The bar drives the map's animation; the map's animation events stay with the map controller.
        animationBarView.getAnimationBar().setWeatherMap(mapController.getMap());
        mapController.getMap().setAnimationListener(mapController);
    }

    protected void showLayerPicker() {
        showMapLayersActivity(0);
    }

    @Override
    protected void setProductText(String productText, int pastCt, int futureCt) {
        // pastCt and futureCt are ignored here; only the product name is shown.
        this.productText.setText(productText);
    }

    @Override
    protected void setSecondaryProductText(String text) {
        severeText.setText(text);
        // Null or empty text hides the row with GONE, so it takes no layout space; any non-empty
        // text shows it again.
        severeText.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The selected place's name, else the device's. */
    @Override
    protected void updateLocationName() {
        BSLocationModel loc = BSActiveLocationManager.getInstance().getSelectedLocation();
        // With no selected place, the device location is used instead.
        if (loc == null) loc = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        // When neither place is known, the label is blanked rather than left showing the previous
        // name.
        locationText.setText(loc != null ? loc.getNickName() : "");
    }

    @Override
    protected boolean isLapsing() {
        return lapseState == AnimationBar.AnimationBarState.PLAYING;
    }

    @Override
    public void setAnimationBarState(AnimationBar.AnimationBarState state) {
        lapseState = state;
        // Open info windows are closed as playback starts; other states leave them alone.
        if (state == AnimationBar.AnimationBarState.PLAYING) pinController.hideAllInfoWindows();
        AnimationBar bar = animationBarView.getAnimationBar();
        // Only PLAYING starts the bar; every other state is passed to the bar as a stop.
        if (state == AnimationBar.AnimationBarState.PLAYING) bar.onAnimationStart(mapController.getMap());
        else bar.onAnimationStop(mapController.getMap());
    }

    @Override
    public void setAnimationBarProgress(Date frameDate, int progress) {
        // The bar gets the map with each frame's date and progress, so it can move its position
        // and time label.
        animationBarView.getAnimationBar().onAnimationProgressChanged(mapController.getMap(), frameDate, progress);
    }
}
