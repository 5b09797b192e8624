/*
 * Shows ship observations as clustered markers through the ClusterLayer base. ShipsLoader is asked
 * for ships when the layer is created, and the result is wrapped as ShipClusterItems and handed to
 * the clustering. ShipClusterRenderer supplies the icons. A click shows the info window when
 * enabled and reports the Ship to the listener. getInfoContents builds a text summary of the
 * clicked ship's fields, falling back to "No data".
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Observation.Ship;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.ClusterLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Shows ship observations as clustered markers. */
public final class ShipsLayer extends ClusterLayer<ShipClusterItem> implements ShipsLayerContract.LoadShipsCallback {

    //region +++ Private Members +++

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, h:mm aa", Locale.US);
    private ShipsLayer.OnShipClickListener clickListener;
    /**
     * Set to null in onDestroy, and that null is the signal onShipsLoaded checks.
     */
    public ShipsLoader loader = new ShipsLoader();

    //endregion

    //region +++ Lifecycle +++

    @Override
    protected void onCreate(LayerOptions options) {
        // The base setup runs before the load is requested.
        super.onCreate(options);
        loader.getShips(this);
    }

    @Override
    protected void onDestroy() {
        // The base class clears the clustered markers from the map.
        super.onDestroy();
        clickListener = null;
        // The loader is dropped but there is no request to cancel. A response that arrives later
        // is ignored by onShipsLoaded.
        loader = null;
    }

    //endregion

    //region +++ Public Callback Interface +++

    public interface OnShipClickListener {
        void onClick(Ship ship);
    }

    //endregion

    //region +++ Marker Handling +++

    @Override
    public void onShipsLoaded(@NonNull List<Ship> ships) {
        // A response after onDestroy finds no loader and is dropped.
        if (loader == null)
            return;
        // Each response adds items without clearing earlier ones.
        addShips(ships);
    }
    @Override
    public void onDataNotAvailable() {}

    private void addShips(List<Ship> ships){
        List<ShipClusterItem> items = new ArrayList<>();
        // The index given to each item is the ship's position in this response.
        for (int index = 0; index < ships.size(); index++) {
            ShipClusterItem item = new ShipClusterItem(index, ships.get(index));
            items.add(item);
        }
        addClusterItems(items);
    }

    //endregion

    //region +++ User Interaction +++

    @Override
    protected void onClusterItemClick(Marker marker, ShipClusterItem item) {
        // The info window is shown before the listener runs.
        if (isUseInfoWindow())
            marker.showInfoWindow();
        // With no listener set, only the info window reacts.
        if(clickListener != null)
            clickListener.onClick(item.getShip());
    }

    @Override
    protected DefaultClusterRenderer<ShipClusterItem> getClusterRenderer(ClusterManager<ShipClusterItem> clusterManager) {
        // The renderer gets this layer and the context it needs to build icons.
        return new ShipClusterRenderer(getContext(), this, clusterManager);
    }

    //endregion

    //region +++ Info Window +++

    @SuppressLint("SetTextI18n")
    @Override
    public View getInfoContents(Context context, Marker marker) {
        // Inflating with a null parent returns the layout root itself as the view.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View infoWindowView = inflater.inflate(R.layout.wm_info_window_layout, null);
        TextView tvTitle = infoWindowView.findViewById(R.id.wm_infoWindow_TextView_title);
        TextView tvSubTitle = infoWindowView.findViewById(R.id.wm_infoWindow_TextView_subtitle);
        ImageView weatherImage = infoWindowView.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        ImageView arrowImage = infoWindowView.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

        //** build display strings for the title and subtitle **//
        String title = "Ship";
        // These defaults stay in place, and both images stay hidden, when the item has no ship.
        String subTitle = "No data";
        tvTitle.setText(title);
        tvSubTitle.setText(subTitle);
        weatherImage.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);

        ShipClusterItem item = getClusterItem(marker);
        Ship ship = item.getShip();
        if(ship != null) {
            // Every later field starts with a newline, so when a coordinate is present its line
            // comes first.
            subTitle = "";
            if (ship.coordinate != null) {
                //noinspection SpellCheckingInspection
                subTitle += "Coordinate " + String.format(Locale.US, "[%.2f, %.2f]", ship.coordinate.latitude, ship.coordinate.longitude);
            }

            if (ship.temperature != null) {
                subTitle += "\nTemperature " + ship.temperature.getDescription(Units.Celsius, Units.Fahrenheit);
            }

            if (ship.windSpeed != null) {
                subTitle += "\nWind " + ship.windSpeed.getDescription(Units.MeterPerSecond, Units.MilePerHour);
            }

            if (ship.waveHeight != null) {
                subTitle += "\nWaves height " + ship.waveHeight.getDescription(Units.Meter, Units.Foot);
            }
            if (ship.waveDomPeriod != null) {
                // This field and pressure are printed without unit conversion arguments.
                subTitle += "\nWawe Dom Period " + ship.waveDomPeriod.getDescription();
            }
            if (ship.waterTemperature != null) {
                subTitle += "\nWater Temperature " + ship.waterTemperature.getDescription(Units.Celsius, Units.Fahrenheit);
            }
            if (ship.pressure != null) {
                subTitle += "\nPressure " + ship.pressure.getDescription();
            }
            if (ship.issueTime != null) {
                subTitle += "\nIssue time " + dateFormat.format(ship.issueTime);
            }

            // A ship with none of these fields sets an empty subtitle, not "No data".
            tvSubTitle.setText(subTitle);
        }

        return infoWindowView;

    }

    //endregion

    /** Sets the listener to be called when a ship marker is clicked.
     *
     * @param listener The listener to be called when a ship marker is clicked.
     */
    public void setOnShipClickListener(ShipsLayer.OnShipClickListener listener) {
        this.clickListener = listener;
    }
}
