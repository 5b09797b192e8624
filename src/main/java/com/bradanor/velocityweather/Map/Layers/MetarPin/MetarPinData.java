/*
 * Holds what one pin shows: the place, the observed condition and, optionally, its alerts.
 * Placemark and condition are checked non-null on construction and never change; alerts are set
 * afterwards and may stay null.
 */
package com.bradanor.velocityweather.Map.Layers.MetarPin;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.util.List;

public class MetarPinData {
    private Placemark placemark;
    private Condition condition;
    /**
     * Null until setAlerts is called; MetarPinLayer checks it for null before use.
     */
    private List<Alert> alerts;

    public MetarPinData(@NonNull Placemark placemark, @NonNull Condition condition) {
        this.placemark = Preconditions.checkNotNull(placemark, "placemark cannot be null");
        this.condition = Preconditions.checkNotNull(condition, "condition cannot be null");
    }

    public Placemark getPlacemark() {
        return placemark;
    }

    public Condition getCondition() {
        return condition;
    }

    public List<Alert> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<Alert> alerts) {
        this.alerts = alerts;
    }
}
