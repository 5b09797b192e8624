package com.bradanor.velocityweather.Map.Layers.Sensors;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;

/**
 * A sensor station with the METAR read for it. Equal only to itself, so that the markers of one
 * sensor can be found by their model.
 */
public class SensorModel {
    public final Sensor station;
    public final Condition condition;

    public SensorModel(Sensor station, Condition condition) {
        this.station = station;
        this.condition = condition;
    }
}
