/*
 * Places one map marker for each sensor, with an icon drawn by ConditionBadgeRenderer from that
 * sensor's current condition. Each marker is also registered with a SensorModel holding the sensor
 * and condition. The base SensorsLayer decides when addSensorMarker runs, and onCreate only checks
 * the options type before handing over to it.
 */
package com.bradanor.velocityweather.Map.Layers.Sensors.Basic;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.Sensors.SensorModel;
import com.bradanor.velocityweather.Map.Layers.Sensors.SensorsLayer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** A simple layer that draws current weather condition on a label on the map for each {@link Sensor}.
 *
 */
public class BasicSensorsLayer extends SensorsLayer {

    //region +++ Lifecycle +++

    @Override
    protected void onCreate(LayerOptions options) {
        // The options type is checked before the base class receives the options.
        Preconditions.checkInstanceOf(options, BasicSensorsLayerOptions.class);
        super.onCreate(options);
    }

    //endregion

    private MarkerOptions createSensorMarkerOptions(Sensor sensor, Condition condition) {
        // The badge is scaled by the layer's scale, and every sensor marker gets the layer's
        // z-index, so all badges sit on the same level.
        BitmapDescriptor icon = ConditionBadgeRenderer.createDescriptor(getContext(), condition, getScale());
        return new MarkerOptions()
            .position(sensor.coordinate)
            .icon(icon)
            .zIndex(getZIndex());
    }

    @Override
    protected void addSensorMarker(Sensor sensor, Condition condition) {
        Marker marker = addMarker(createSensorMarkerOptions(sensor, condition));
        // Pairing the marker with a model of sensor and condition lets later code find the data
        // for a marker.
        addMarkerModel(marker, new SensorModel(sensor, condition));
    }
}
