/*
 * Places a single draggable pin on the map and shows the weather for its spot. showMetarPin
 * replaces any earlier pin and starts a load. The loader answers through onMetarPinDataLoaded,
 * which stores the data, opens the info window if enabled and notifies the listener. Dragging the
 * pin reloads for the new position. The info window and dialog use the stored data only after it
 * arrives, and data is null between a new position and its answer.
 */
package com.bradanor.velocityweather.Map.Layers.MetarPin;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.UI.ConditionInfo.ConditionInfoLayout;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class MetarPinLayer extends Layer implements MetarPinContract.LoadMetarPinDataCallback {

    /**
     * Called with the loaded data when it arrives and whenever the pin is tapped; on a tap the
     * value is null if the data has not loaded.
     */
    public interface OnMetarPinShowListener { void onShow(MetarPinData metarPinData); }

    private MetarPinContract.Loader loader;
    /**
     * The one pin; null when hidden or before the first showMetarPin.
     */
    private Marker marker;
    /**
     * Data for the pin's current position, or null while it loads or after a failed load.
     */
    private MetarPinData data;
    private OnMetarPinShowListener listener;

    @Override
    protected void onCreate(LayerOptions options) {
        // The loader is created here, so requestMetarPinData works only between onCreate and
        // onDestroy.
        loader = new MetarPinLoader();
    }

    @Override
    protected void onDestroy() {
        // Cancels any running load before the loader and the pin are released.
        loader.cancel();
        loader = null;
        if (marker != null) {
            removeMarker(marker);
            marker = null;
        }
    }

    public void requestMetarPinData(LatLng coordinate) {
        // The answer comes back to this layer through its load callbacks.
        loader.getMetarPinData(coordinate, this);
    }

    @Override
    public void onMetarPinDataLoaded(@NonNull MetarPinData data) {
        this.data = data;
        // Data that arrives after hideMetarPin finds no pin, and no window opens.
        if (marker != null && isUseInfoWindow())
            marker.showInfoWindow();
        if (listener != null)
            listener.onShow(data);
    }

    /**
     * When loading fails, data stays null: a tap passes null to the listener, and getInfoWindow
     * and the dialog build nothing.
     */
    @Override
    public void onDataNotAvailable() {

    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker){
        if (isUseInfoWindow())
            marker.showInfoWindow();
        // data may still be null here if the load has not finished.
        if (listener != null)
            listener.onShow(data);
        return true;
    }

    public void showMetarPin(LatLng coordinate) {
        deselectWeatherMapMarkers();

        if (marker != null) {
            // Only one pin exists at a time; the old one is removed before the new one is added.
            removeMarker(marker);
        }
        // The previous spot's data is not shown for the new one.
        data = null;
        MarkerOptions markerOptions = new MarkerOptions()
                .position(coordinate)
                .icon(MetarPinIcons.createPinIcon(getContext()))
                .draggable(true)
                .visible(true)
                .zIndex(getZIndex())
                .anchor(0.5f, 1f);
        marker = addMarker(markerOptions);

        // Requested after the marker exists, so the answer finds the pin and can open its window.
        requestMetarPinData(coordinate);
    }

    public void hideMetarPin() {
        // The load is not cancelled; its answer still sets data and notifies the listener.
        if (marker != null) {
            removeMarker(marker);
            marker = null;
        }
    }

    public LatLng getPosition() {
        if (marker != null)
            return marker.getPosition();
        return null;
    }

    @Override
    protected void onMarkerDragEnd(Marker marker) {
        // Only this layer's pin triggers a reload; data is cleared first so the window and dialog
        // never show the old spot's values.
        if (marker.equals(this.marker)) {
            data = null;
            requestMetarPinData(marker.getPosition());
        }
    }

    @Override
    protected void onInfoWindowClick(Marker marker) {
        // Opens a dialog with the full condition details; a click does nothing until data has
        // loaded.
        if (marker.equals(this.marker) && data != null) {
            ConditionInfoLayout layout = new ConditionInfoLayout(getContext());
            layout.setTitle(data.getPlacemark().fullName);
            layout.setParameters(data.getCondition(), data.getAlerts());
            new AlertDialog.Builder(getContext()).setView(layout).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    @Override
    protected View getInfoWindow(Context context, Marker marker) {
        // Builds the window only for this pin once its data has loaded. Returning null lets other
        // markers, and the pin before its data, fall back to the default.
        if (marker.equals(this.marker) && data != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View infoView = inflater.inflate(R.layout.wm_info_window_layout, null);
            infoView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.wm_pin_info_window_bg));

            TextView titleTextView = (TextView)infoView.findViewById(R.id.wm_infoWindow_TextView_title);
            TextView detailsTextView = (TextView)infoView.findViewById(R.id.wm_infoWindow_TextView_subtitle);
            ImageView imageView = (ImageView)infoView.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
            ImageView arrowImageView = (ImageView) infoView.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

            titleTextView.setTextColor(Color.WHITE);
            detailsTextView.setTextColor(Color.WHITE);
            arrowImageView.setColorFilter(Color.WHITE);

            Placemark placemark = data.getPlacemark();
            Condition condition = data.getCondition();
            List<Alert> alerts = data.getAlerts();

            // The title falls back from the placemark's full name to the station name, then to a
            // fixed text.
            String title = placemark.fullName;
            if (TextUtils.isEmpty(title)) {
                if (condition.station == null || condition.station.name == null) {
                    title = "Location not found";
                } else {
                    title = condition.station.name;
                }
            }

            titleTextView.setText(title);
            detailsTextView.setText("No data");

            // The details line starts as the temperature description.
            detailsTextView.setText(condition.temperature.getDescription(Units.Celsius, Units.Fahrenheit));

            // One alert appends its type; several append the first type plus "and others"; with no
            // alerts the weather text is appended if present. For alerts [A, B] the text is the
            // temperature, a space, A's type and " and others".
            if (alerts != null && alerts.size() == 1) {
                detailsTextView.setText(detailsTextView.getText() + " " + alerts.get(0).type);
            } else if (alerts != null && alerts.size() > 1) {
                detailsTextView.setText(detailsTextView.getText() + " " + alerts.get(0).type + " and others");
            } else {
                if (condition.weatherCodeText != null)
                    detailsTextView.setText(condition.temperature.getDescription(Units.Celsius, Units.Fahrenheit) + " " + condition.weatherCodeText);
            }

            // The condition image is hidden when there is no weather code; otherwise it is picked
            // by the code and daylight.
            if (condition.weatherCodeValue == null)
                imageView.setVisibility(View.GONE);
            else
                imageView.setImageBitmap(MediaManager.getInstance().getBitmap(context, Resources.getConditionImageId(condition.weatherCodeValue, condition.daylight)));

            // The arrow shows only when at least one alert exists.
            if (alerts != null && alerts.size() > 0)
                arrowImageView.setVisibility(View.VISIBLE);
            else
                arrowImageView.setVisibility(View.GONE);

            return infoView;
        }
        return null;
    }

    public void setOnMetarPinShowListener(OnMetarPinShowListener listener) {
        // Only one listener is kept: a new one replaces the old, and null removes it.
        this.listener = listener;
    }
}
