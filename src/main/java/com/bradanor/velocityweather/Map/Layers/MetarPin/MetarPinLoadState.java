/*
 * Collects the condition, alerts and placemark of one pin load as their requests finish; condition
 * and alerts stay null when their request fails.
 */
package com.bradanor.velocityweather.Map.Layers.MetarPin;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;

import java.util.List;

/**
 * @hide
 */
class MetarPinLoadState {
    final MetarPinLoader owner;

    Placemark placemark;
    Condition condition;
    List<Alert> alerts;

    MetarPinLoadState(MetarPinLoader owner) {
        this.owner = owner;
    }

}
