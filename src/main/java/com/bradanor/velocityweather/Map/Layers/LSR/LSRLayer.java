/*
 * Shows local storm reports on the map as clustered markers. Creating the layer asks the loader
 * for reports from a time window that ends now. The loaded list is wrapped into cluster items and
 * handed to the cluster manager, whose LSRClusterRenderer draws them. Clicking an item can open
 * the info window, which is filled from the item's report, and the report is passed to the
 * registered listener. Destroying the layer cancels the pending request and drops the loader and
 * listener.
 */
package com.bradanor.velocityweather.Map.Layers.LSR;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Observation.LocalStormReport;
import com.bradanor.velocityweather.Map.ClusterLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The {@link com.bradanor.velocityweather.Map.Layer} in charge of rendering {@link com.bradanor.velocityweather.Core.Models.Observation.LocalStormReport}.
 * <p>
 * The LSRLayer is considered a {@link ClusterLayer} which means it uses Google Maps Marker
 * Clustering.
 *
 * @see ClusterLayer
 */
public final class LSRLayer extends ClusterLayer<LSRClusterItem> implements LSRLayerContract.LoadLSRCallback {
    public interface OnLSRClickListener {
        void onClick(LocalStormReport aLSR);
    }

    @Nullable
    private OnLSRClickListener clickListener;

    public LSRLayerContract.Loader loader = new LSRLoader();

    /**
     * @throws java.lang.IllegalArgumentException if options is not a {@link LSRLayerOptions}
     */
    @Override
    protected void onCreate(LayerOptions aOptions) {
        // Options of any other type are rejected before the base class sees them.
        Preconditions.checkInstanceOf(aOptions, LSRLayerOptions.class);

        super.onCreate(aOptions);

        //	Setup the fetch dates for LSR.

        Date endDate = new Date();
        // The window reaches back getMaxAge() hours; for example, a max age of 24 gives 24 × 60 ×
        // 60 × 1000 = 86,400,000 ms before now.
        Date startDate = new Date(endDate.getTime() - aOptions.getMaxAge() * 60 * 60 * 1000L);

        // This layer receives the result through onLSRLoaded or onDataNotAvailable.
        loader.getLSRs(startDate, endDate, this);
    }

    /**
     * Cancels all outstanding requests and destroys the LSR Layer.
     */
    @Override
    protected void onDestroy() {
        // Cancel runs before the loader is cleared, because cancelling needs the request that the
        // loader holds.
        loader.cancel();
        loader = null;
        clickListener = null;
        super.onDestroy();
    }

    @Override
    protected DefaultClusterRenderer<LSRClusterItem> getClusterRenderer(ClusterManager clusterManager) {
        return new LSRClusterRenderer(getContext(), this, clusterManager);
    }

    @Override
    protected void onClusterItemClick(Marker marker, LSRClusterItem item) {
        // The info window opens only when the layer is set to use one; the listener is notified
        // either way.
        if (isUseInfoWindow()) {
            marker.showInfoWindow();
        }

        if (clickListener != null) {
            clickListener.onClick(item.getReport());
        }
    }

    @Override
    public void onLSRLoaded(@NonNull List<LocalStormReport> aData) {
        addStormReports(aData);
    }

    @Override
    public void onDataNotAvailable() {
    }

    private void addStormReports(List<LocalStormReport> aStormReports) {
        List<LSRClusterItem> items = new ArrayList<>();

        for (int i = 0; i < aStormReports.size(); i++) {
            // Each item records its position in the loaded list and takes its marker position from
            // the report's coordinate.
            items.add(new LSRClusterItem(i, aStormReports.get(i).coordinate, aStormReports.get(i)));
        }
        // All items are added in one call after the whole list is built.
        addClusterItems(items);
    }

    @Override
    protected View getInfoContents(Context aContext, Marker aMarker) {
        //	Show an info window for the clicked LSR.

        LayoutInflater inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.wm_info_window_layout, null);

        TextView textViewTitle = (TextView) v.findViewById(R.id.wm_infoWindow_TextView_title);
        TextView textViewSubtitle = (TextView) v.findViewById(R.id.wm_infoWindow_TextView_subtitle);
        ImageView imageViewWeather = (ImageView) v.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        ImageView imageViewArrow = (ImageView) v.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

        // These defaults stay visible when the marker's item has no report. Both images are hidden
        // so the window shows text only.
        textViewTitle.setText("LSR");
        textViewSubtitle.setText("No data");
        imageViewWeather.setVisibility(View.GONE);
        imageViewArrow.setVisibility(View.GONE);

        LSRClusterItem item = getClusterItem(aMarker);
        LocalStormReport report = item.getReport();

        if (report != null) {
            textViewTitle.setText(report.city);
            textViewSubtitle.setText(report.type);
        }

        return v;
    }

    /**
     * Sets a click listener on the LSR layer for when a LSR is clicked.
     *
     * @param aListener the listener to notify
     * @see com.bradanor.velocityweather.Map.Layers.LSR.LSRLayer.OnLSRClickListener
     */
    public void setOnLSRClickListener(OnLSRClickListener aListener) {
        clickListener = aListener;
    }
}
