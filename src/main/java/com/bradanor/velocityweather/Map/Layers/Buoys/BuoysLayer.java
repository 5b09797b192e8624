/*
 * Shows buoy observations as clustered markers on the map. Creating the layer starts an
 * asynchronous load through BuoysLoader, with the layer as the callback. The loaded buoys are
 * wrapped into cluster items numbered by list position and added to the layer, and
 * BuoyClusterRenderer draws their markers. Clicking an item may open an info window listing the
 * buoy's measurements, and the buoy is passed to the registered click listener. Destroying the
 * layer clears the loader, which makes late results be ignored.
 */
package com.bradanor.velocityweather.Map.Layers.Buoys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.ClusterLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class BuoysLayer extends ClusterLayer<BuoyClusterItem> implements BuoysLayerContract.LoadBuoysCallback {

    private OnBuoyClickListener clickListener;

    /**
     * Set to null in onDestroy, and that null value is what marks the layer as destroyed for
     * onBuoysLoaded.
     */
    public BuoysLoader loader = new BuoysLoader();

    @Override
    protected void onCreate(LayerOptions options) {

        super.onCreate(options);

        this.loader.getBuoys(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        this.clickListener = null;

        // A load still in flight keeps its own reference to this layer and can still call back
        // after destroy; onBuoysLoaded drops it.
        this.loader = null;
    }

    @Override
    protected void onClusterItemClick(Marker marker, BuoyClusterItem clusterItem) {

        // The info window opens only when the layer is set to use one, but the listener is
        // notified either way.
        if (isUseInfoWindow()) {
            marker.showInfoWindow();
        }

        if (this.clickListener != null) {
            // Always reports false for isUserLocationBuoy.
            this.clickListener.onClick(clusterItem.getBuoy(), false);
        }
    }

    @Override
    protected DefaultClusterRenderer<BuoyClusterItem> getClusterRenderer(ClusterManager<BuoyClusterItem> clusterManager) {

        return new BuoyClusterRenderer(getContext(), this, clusterManager);
    }

    /**
     * Wrap the buoys into cluster items and add them to the layer
     */
    private void addBuoys(List<Buoy> buoys) {

        List<BuoyClusterItem> clusterItems = new ArrayList<>();

        for (int i = 0; i < buoys.size(); i++) {
            Buoy buoy = buoys.get(i);

            // The item index is the buoy's position in the loaded list.
            BuoyClusterItem buoyClusterItem = new BuoyClusterItem(i, buoy);
            clusterItems.add(buoyClusterItem);
        }

        addClusterItems(clusterItems);

    }

    @Override
    public void onBuoysLoaded(@NonNull List<Buoy> buoys) {
        // A null loader means the layer was destroyed, so the buoys are not added.
        if (this.loader == null) {
            return;
        }
        addBuoys(buoys);
    }

    /**
     * A failed load leaves the layer without buoys, and nothing is shown or retried.
     */
    @Override
    public void onDataNotAvailable() {
    }

    @Override
    protected View getInfoContents(Context context, Marker marker) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Getting view from the layout file wm_info_window_layout
        View view = inflater.inflate(R.layout.wm_info_window_layout, null);

        // Getting reference to the TextView to set the title
        TextView txtTitle = (TextView) view.findViewById(R.id.wm_infoWindow_TextView_title);

        // Getting reference to the TextView to set the info
        TextView txtBody = (TextView) view.findViewById(R.id.wm_infoWindow_TextView_subtitle);

        // Getting reference to the ImageView to set the weather image
        ImageView weatherImageView = (ImageView) view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);

        // Getting reference to the ImageView to set the direction arrow
        ImageView arrowImageView = (ImageView) view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

        // These defaults stay visible when the marker has no buoy. The weather and arrow images
        // are never shown for buoys.
        txtTitle.setText("Buoy");
        txtBody.setText("No data");

        weatherImageView.setVisibility(View.GONE);
        arrowImageView.setVisibility(View.GONE);

        Buoy buoy = getClusterItem(marker).getBuoy();

        if (buoy != null) {

            // Coordinates are printed with two decimals in the US locale, so the decimal separator
            // is always a dot, as in [59.91, 10.75].
            String body = "Coordinate " + String.format(Locale.US, "[%.2f, %.2f]", buoy.coordinate.latitude, buoy.coordinate.longitude);

            // Each measurement adds its own line only when present, so a buoy with no readings
            // shows just the coordinate.
            if (buoy.temperature != null)
                body += "\nTemperature " + buoy.temperature.getDescription(Units.Celsius, Units.Fahrenheit);

            if (buoy.windSpeed != null)
                body += "\nWind " + buoy.windSpeed.getDescription(Units.MeterPerSecond, Units.MilePerHour);

            if (buoy.waveHeight != null)
                body += "\nWaves height " + buoy.waveHeight.getDescription(Units.Meter, Units.Foot);

            if (buoy.waveDomPeriod != null)
                body += "\nWawe Dom Period " + buoy.waveDomPeriod.getDescription();

            if (buoy.waterTemperature != null)
                body += "\nWater Temperature " + buoy.waterTemperature.getDescription(Units.Celsius, Units.Fahrenheit);

            if (buoy.pressure != null)
                body += "\nPressure " + buoy.pressure.getDescription();

            txtBody.setText(body);
        }

        return view;
    }

    public void setOnBuoyClickListener(OnBuoyClickListener clickListener) {

        this.clickListener = clickListener;

    }

    public interface OnBuoyClickListener {
        void onClick(Buoy buoy, boolean isUserLocationBuoy);
    }
}
