package com.bradanor.velocityweather.Map.Layers.FavoritePlaces;

import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;

import java.util.List;

/**
 * A favourite place on the map with the observation and the alerts loaded for it; either may be
 * null when its request failed.
 */
public class FavoritePlace {
    public final Placemark placemark;
    @Nullable
    public final Condition condition;
    @Nullable
    public final List<Alert> alerts;

    public FavoritePlace(Placemark placemark, @Nullable Condition condition, @Nullable List<Alert> alerts) {
        this.placemark = placemark;
        this.condition = condition;
        this.alerts = alerts;
    }
}
