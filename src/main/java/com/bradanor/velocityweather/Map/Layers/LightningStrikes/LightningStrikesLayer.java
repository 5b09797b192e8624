/*
 * Shows recent lightning strikes on the map and provides an animation of them. After onCreate
 * builds the presenter, every camera change asks the loader for strikes in the visible region over
 * the last timestep minutes. Results come back through this object's callback methods and go to
 * the presenter, which owns the markers. getAnimation hands the same presenter, region and
 * timestep to a separate LightningStrikesAnimation.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.DependedAnimation;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.Date;
import java.util.List;

/**
 * The  LightningStrikesLayer class provides an API for adding LightningStrikesLayers to a Google Maps.
 */
public final class LightningStrikesLayer extends AnimationLayer implements LightningStrikesContract.LoadLightningStrikesCallback {

    private LightningStrikesContract.Loader loader;
    private LightningStrikesContract.Presenter presenter;

    public LightningStrikesLayer() {
        loader = new LightningStrikesLoader();
    }

    @Override
    protected void onCreate(LayerOptions options) {
        Preconditions.checkInstanceOf(options, LightningStrikesLayerOptions.class);

        // The live window and each animation frame cover 15 minutes, that is 15 × 60 × 1000 =
        // 900000 ms.
        timestep = 15f;
        presenter = new LightningStrikesPresenter(getContext(), this, getZIndex());

        // Loads strikes for the current view at once instead of waiting for the first camera move.
        onCameraChange(getCameraPosition(), getProjection());
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending load, then removes the shown markers before both collaborators are
        // released.
        loader.cancel();
        loader = null;
        presenter.removeLightningStrikes();
        presenter = null;
    }

    @Override
    public void onDataNotAvailable() {
        // No strikes in the window: the old ones go.
        presenter.removeLightningStrikes();
    }

    @Override
    protected void onCameraChange(CameraPosition cameraPosition, Projection projection) {
        VisibleRegion visibleRegion = projection.getVisibleRegion();
        Date current = new Date();
        Date previous = new Date();
        // The window ends now and begins timestep minutes earlier.
        previous.setTime((long)(current.getTime() - timestep*60*1000));
        loader.getLightningStrikes(visibleRegion, previous, current, this);
    }

    @Override
    public Animation getAnimation() {
        // One animation object serves as both the data source and the delegate of
        // DependedAnimation.
        LightningStrikesAnimation animation = new LightningStrikesAnimation(presenter, getVisibleRegion(), timestep);
        return new DependedAnimation(animation, animation);
    }

    @Override
    public void onLightningStrikesLoaded(List<LightningStrike> strikes) {
        presenter.presentLightningStrikes(strikes);
    }
}
