package com.bradanor.velocityweather.Map.Animation;

import java.util.List;

/**
 * Supplies the animations that an {@link AnimationController} plays, one per animated layer.
 */
public interface AnimationControllerDataSource {
    List<Animation> getAnimations(AnimationController controller);
}
