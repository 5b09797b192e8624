/*
 * Draws each sensor as two markers at its coordinate: a rotated wind symbol and a temperature
 * label, both drawn by SensorIcons at the layer's scale and z-index. The base layer calls
 * addSensorMarker once a fetched condition has a temperature.
 */
package com.bradanor.velocityweather.Map.Layers.Sensors.Advanced;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Map.Layers.Sensors.SensorModel;
import com.bradanor.velocityweather.Map.Layers.Sensors.SensorsLayer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class AdvancedSensorsLayer extends SensorsLayer {

    @Override
    protected void onCreate(LayerOptions options) {
        // Checked before super.onCreate, because the base setup starts the first sensor refresh.
        Preconditions.checkInstanceOf(options, AdvancedSensorsLayerOptions.class);
        super.onCreate(options);
    }

    /**
     * Add temperature label.
     * @param sensor Sensor Object
     */
    private MarkerOptions buildLabelOptions(Sensor sensor, Condition metar) {
        BitmapDescriptor icon = SensorIcons.createTemperatureIcon(sensor, metar, getScale());

        return new MarkerOptions()
                .position(sensor.coordinate)
                .anchor(0.5f, 0.5f)
                .icon(icon)
                .zIndex(getZIndex());
    }

    /**
     * Add wind marker.
     * @param sensor Sensor Object
     */
    private MarkerOptions buildWindOptions(Sensor sensor, Condition metar) {
        // Direction
        float angle = 0.0f;
        if (metar.windDirection != null) {
            // The wind symbol draws its shaft pointing right, so 90 degrees means no rotation; for
            // example, 30 becomes -60, and the loop below turns it into 300.
            angle = (float)(metar.windDirection.getSourceValue() - 90);
        }

        while (angle < 0) {
            angle += 360.0f;
        }

        BitmapDescriptor icon = SensorIcons.createWindIcon(metar, getScale());

        // The circle's center sits at a third of the icon height in both axes, about 10 of 65 wide
        // (0.15) and 10 of 30 high (0.33), so the marker rotates about that center.
        return new MarkerOptions()
                .position(sensor.coordinate)
                .anchor(0.15f, 0.33f)
                .icon(icon)
                .rotation(angle)
                .zIndex(getZIndex());
    }

    /** {@inheritDoc} */
    @Override
    protected void addSensorMarker(Sensor sensor, Condition condition) {
        Marker windBarb = addMarker(buildWindOptions(sensor, condition));
        Marker temperature = addMarker(buildLabelOptions(sensor, condition));

        // Both markers share one model, so removing that model removes both markers.
        SensorModel model = new SensorModel(sensor, condition);
        addMarkerModel(windBarb, model);
        addMarkerModel(temperature, model);
    }
}
