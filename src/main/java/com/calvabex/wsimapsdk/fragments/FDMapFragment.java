/*
 * Runs a map screen that creates a WSIMapView and drives it through the fragment lifecycle, sets
 * up the camera, a start marker, the map-type buttons and the play/pause control, and reacts to
 * the map SDK's callbacks for raster frames, data loading and geo callouts. onCreateView sets the
 * API key, initialises the SDK, inflates the layout and wires the views. Once the SDK calls
 * onMapReady, the map is configured, saved layer state is restored or cleared, and
 * MapActivity.MAP_MODE ("weather" or "traffic") decides which controls and overlays are shown. In
 * weather mode, onStop writes the active raster layer, the turned-on overlays, legend visibility
 * and transparency to the "WSIMAP" shared preferences, and views carry Boolean flags in their tags
 * for the looping state and legend visibility.
 */
package com.calvabex.wsimapsdk.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.weather.pangea.event.MapTouchEvent;
import com.weather.pangea.model.overlay.Icon;
import com.calvabex.wsimapsdk.FragmentNavigation;
import com.calvabex.wsimapsdk.MapActivity;
import com.calvabex.wsimapsdk.R;
import com.calvabex.wsimapsdk.utli.DLog;
import com.calvabex.wsimapsdk.utli.LayerUtil;
import com.calvabex.wsimapsdk.utli.Ui;
import com.wsi.mapcalloutsbasic.WSIMapGeoCalloutView;
import com.wsi.mapsdk.map.OnWSIMapViewReadyCallback;
import com.wsi.mapsdk.map.WSIMap;
import com.wsi.mapsdk.map.WSIMapCalloutDetailProvider;
import com.wsi.mapsdk.map.WSIMapCalloutInfoList;
import com.wsi.mapsdk.map.WSIMapDelegate;
import com.wsi.mapsdk.map.WSIMapGeoOverlay;
import com.wsi.mapsdk.map.WSIMapRasterLayer;
import com.wsi.mapsdk.map.WSIMapRasterLayerDataDisplayMode;
import com.wsi.mapsdk.map.WSIMapRasterLayerTimeDisplayMode;
import com.wsi.mapsdk.map.WSIMapType;
import com.wsi.mapsdk.map.WSIMapView;
import com.wsi.mapsdk.map.WSIMapViewDelegate;
import com.wsi.mapsdk.map.WSIRasterLayerLoopTimes;
import com.wsi.mapsdk.markers.WSIMarkerViewOptions;
import com.wsi.mapsdk.utils.DrawUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own listener for map and map-view events, seek-bar drags, callout detail
 * updates and button clicks, so all of those callbacks arrive on the methods below and share this
 * object's fields.
 */
public class FDMapFragment extends Fragment implements WSIMapDelegate, WSIMapViewDelegate, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, OnWSIMapViewReadyCallback, WSIMapCalloutDetailProvider.ChangeListener, View.OnClickListener {

    /**
     * Preference keys for the state that saveMapViewState writes and restoreMapViewState reads
     * back; all four live in the "WSIMAP" preferences file.
     */
    private static final String PREF_RASTER_LAYER_ID = "rasterLayer";
    private static final String PREF_OVERLAYS_ON = "overlaysOn";
    private static final String PREF_LEGENDS_ON = "legendsOn";
    private static final String PREF_TRANSPERENCY = "transperemcyValue";
    /**
     * Zoom level used with START_POS when the camera is first positioned in initWSIMapView.
     */
    private static final float START_ZOOM = 8.0f;
    /**
     * Sentinel returned by getLegend when no legend drawable name is available, so updateLegend
     * leaves the current image untouched.
     */
    private static final int NO_RES_ID = -1;
    /**
     * Overlay names that setMapMode turns on in traffic mode; they are matched case-insensitively
     * against each geo overlay's name.
     */
    private static final String TRAFFIC_FLOWS = "TrafficFlows";
    private static final String TRAFFIC_INCIDENTS = "TrafficIncidents";

    /**
     * Static, but reassigned from MapActivity's coordinates in every onCreateView; it must be set
     * before initWSIMapView moves the camera and before initWSIMap places the marker and lightning
     * location.
     */
    private static LatLng START_POS;


    /**
     * Host activity cast in onAttach; the settings button uses it to open the map settings screen.
     */
    private FragmentNavigation fragmentNavigation;

    /**
     * Null until initWSIMapView finds the view and again after onDestroyView, which is why
     * lifecycle and delayed callbacks check it before use.
     */
    private WSIMapView mMapView = null;

    LinearLayout optionsHolder = null;
    private Button btn_satellite, btn_normal, btn_hybrid;

    private ProgressBar mMapProgress = null;

    /**
     * Opened in onCreateView and used only by the save, restore and clear paths, which all run in
     * weather mode.
     */
    private SharedPreferences pref ;

    private TextView currentLayerTime = null;

    //current layer legend
    private ImageView currentLayerLegend = null;

    private FrameLayout calloutHolder = null;

    /**
     * Latest loop times from the SDK; cleared whenever the time display mode changes or the
     * settings screen is opened.
     */
    private WSIRasterLayerLoopTimes loopTimes;

    // number of frames used to map the seek bar position to a frame
    private int mFrameCount = 0;
    private boolean isLayerTimeShown = true;
    private boolean isLayerLegendShown = true;
    /**
     * Set when a raster layer becomes active (and initially) so that the first loop-times callback
     * afterwards jumps the frame to the current time exactly once.
     */
    private boolean newLayer = true;
    ImageView play_pause;

    private TextView infoDlg = null;
    TimeZone timeZone;
    // Immutable copy used for deciding which callout to display that should remain stable while
    WSIMapCalloutInfoList calloutInfoList;   //   we add additional details to the original pieces of info
    // Changed when callout info list and details change
    WSIMapGeoCalloutView calloutView;

     //Uses WSIMapCalloutDetailProvider to fetch callout info details

    WSIMapCalloutDetailProvider detailProvider;
    /**
     * Narrows the nullable framework context to non-null and fails fast with IllegalStateException
     * when the fragment is not attached, so callers such as onCreateView and getLegend can use it
     * without null checks.
     */
    @Override
    @NonNull
    public Context getContext() {

        if (super.getContext() == null) {
            throw new IllegalStateException("Null context");
        }

        return super.getContext();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement FragmentNavigation, or this cast throws
        // ClassCastException when the fragment attaches.
        fragmentNavigation = (FragmentNavigation) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The API key and SDK initialisation run here, before the layout containing the map view
        // is inflated below.
        pref = getContext().getSharedPreferences("WSIMAP", Context.MODE_PRIVATE);
        WSIMapView.setApiKey(getContext(), MapActivity.MAP_KEY);
        /* initialize Pangea */
        WSIMapView.initBeforeCreate(getContext());
        // Taken from MapActivity's static coordinates; must precede initWSIMapView, which uses it
        // for the initial camera move.
        START_POS = new LatLng(MapActivity.LATITUDE, MapActivity.LONGITUDE);

        View view = inflater.inflate(R.layout.fragment_map, container, false);
        // A freshly inflated view with attachToRoot false normally has no parent; the check
        // detaches it from any parent before it is returned.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Any exception from map or UI setup is printed and swallowed, so the buttons below are
        // still wired even if setup fails partway.
        try {
            initWSIMapView(savedInstanceState, view);
            initUI(view);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        btn_normal = view.findViewById(R.id.normal);
        btn_normal.setOnClickListener(this);
        btn_satellite = view.findViewById(R.id.satellite);
        btn_satellite.setOnClickListener(this);
        btn_hybrid = view.findViewById(R.id.hybrid);
        btn_hybrid.setOnClickListener(this);
        optionsHolder = view.findViewById(R.id.options_holder);
        // setMapType styles all three buttons, so it can only run after they have been found
        // above; it is applied again in initWSIMap once the map is ready.
        setMapType(mMapView.getWSIMap(), WSIMapType.NORMAL);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering with EventBus here and unregistering in onStop means map touch events reach
        // onMapTouch only while the fragment is started.
        EventBus.getDefault().register(this);
        if (mMapView != null) {
            mMapView.onStart();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if  (mMapView != null){
            mMapView.onPause();
        }
    }

    /* Save map view state for restoring it later*/
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStop() {
        // Unregisters first so that no touch event arrives while the map is stopping; in weather
        // mode, state is saved before super.onStop.
        EventBus.getDefault().unregister(this);
        if (mMapView != null) {
            mMapView.onStop();
        }

        if(MapActivity.MAP_MODE.equalsIgnoreCase("weather")) {
            saveMapViewState();
        }

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any outstanding callout detail fetch so that detailsUpdated does not fire after
        // the view is gone.
        if (detailProvider != null) {
            detailProvider.cancel();
            detailProvider = null;
        }
        if (mMapView != null) {
            // Detaches the delegate and callout presentation before destroying the map, and nulls
            // the field so that later null checks (for example in the delayed traffic runnable)
            // skip the map.
            mMapView.setDelegate(null);
            mMapView.setCalloutPresentation(null);
            mMapView.onDestroy();
            mMapView = null;
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mMapView != null){
            mMapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(WSIMapView mapView) {
        // Every step runs only if the view reports ready; on the ready path the order matters:
        // initWSIMap configures the map, then saved state is restored or cleared, then syncUI and
        // setupUIWidgets refresh views, and setMapMode runs last so it reads the legend tag that
        // the restore may have set.
        if(mapView.isReady()) {
            initWSIMap();
            try {
                Thread.sleep(1000);
            }catch (InterruptedException ex){ex.printStackTrace();}
            // Only when MapActivity asks for old values in weather mode are preferences restored;
            // otherwise, in weather mode, they are wiped synchronously with commit so stale values
            // are not picked up later.
            if(MapActivity.withOldValues &&  MapActivity.MAP_MODE.equalsIgnoreCase("weather")) {
                restoreMapViewState();
            }else{
                if(MapActivity.MAP_MODE.equalsIgnoreCase("weather")) {
                    pref.edit().clear().commit();
                }
            }
            syncUI();
            setupUIWidgets();
            setMapMode();
        }
    }

    /**
     * Writes four keys with separate apply calls: the active layer's identifier ("" if none), the
     * set of names of overlays currently turned on, the legend's Boolean tag and the active
     * layer's transparency (0 if none).
     */
    private void saveMapViewState() {
        if(mMapView != null && mMapView.isReady()) {
            String layerIdentifier = mMapView.getWSIMap().getActiveRasterLayer() != null ?
                    mMapView.getWSIMap().getActiveRasterLayer().getLayerIdentifier() : "";
            pref.edit().putString(PREF_RASTER_LAYER_ID, layerIdentifier).apply();
            List<WSIMapGeoOverlay> geoOverlays = mMapView.getWSIMap().getAllGeoOverlays();
            Set<String> geoOverlayNames = new HashSet<>();
            for(WSIMapGeoOverlay geoOverlay : geoOverlays) {
                if(geoOverlay.isTurnedOn(mMapView)) {
                    geoOverlayNames.add(geoOverlay.getName());
                }
            }
            pref.edit().putStringSet(PREF_OVERLAYS_ON, geoOverlayNames).apply();
            boolean legendVisible = true;
            try {
                // The tag holds a Boolean only after restoreMapViewState has set it; a null tag
                // fails the unboxing cast, which is caught, so the default of true is saved.
                legendVisible = (boolean) currentLayerLegend.getTag();
            }catch (Exception ex){ex.printStackTrace();}
            pref.edit().putBoolean(PREF_LEGENDS_ON, legendVisible).apply();
            int layerTransperency = mMapView.getWSIMap().getActiveRasterLayer() != null ?
                    mMapView.getWSIMap().getActiveRasterLayer().getTransparency() : 0;
            pref.edit().putInt(PREF_TRANSPERENCY, layerTransperency).apply();
        }
    }

    /**
     * Makes sure some raster layer is active first, then activates the saved layer by identifier,
     * turns on each saved overlay by name, and reapplies legend visibility and transparency.
     */
    private void restoreMapViewState() {
        if(mMapView != null && mMapView.isReady()) {

            setDefaultRasterLayer();
            String layerIdentifier = pref.getString(PREF_RASTER_LAYER_ID, "");
            WSIMapRasterLayer rasterLayer = LayerUtil.findRasterLayer(mMapView, layerIdentifier);
            LayerUtil.setActiveRasterLayer(getContext(), mMapView, rasterLayer);
            Set<String> geoOverlaysName = pref.getStringSet(PREF_OVERLAYS_ON, null);
            if(geoOverlaysName != null) {
                for (String geoOverlayName : geoOverlaysName) {
                    LayerUtil.setActiveOverlayByName(getContext(), mMapView, geoOverlayName);
                }
            }
            // With no saved value the legend is hidden (false), unlike saveMapViewState and
            // setMapMode, which treat a missing tag as visible.
            boolean legendVisible = pref.getBoolean(PREF_LEGENDS_ON, false);
            currentLayerLegend.setTag(legendVisible);
            if(pref.getBoolean(PREF_LEGENDS_ON, false)) {
                currentLayerLegend.setVisibility(View.VISIBLE);
            } else {
                currentLayerLegend.setVisibility(View.INVISIBLE);
            }
            // A missing transparency key falls back to 10.
            int layerTransperency = pref.getInt(PREF_TRANSPERENCY, 10);
            mMapView.getWSIMap().getActiveRasterLayer().setTransparency(layerTransperency);
        }
    }


    /**
     * Asks the layer for its legend name under the current time display mode and resolves it to a
     * drawable resource id in this app's package by name.
     */
    private int getLegend(WSIMapRasterLayer layer) {
        if (layer != null && mMapView != null) {
            String name = layer.getLegendName(mMapView.getWSIMap().getActiveRasterLayerTimeDisplayMode(), true);
            if (!TextUtils.isEmpty(name)) {
                return getResources().getIdentifier(name, "drawable", getContext().getPackageName());
            }
        }
        return NO_RES_ID;
    }

    private void updateLegend(WSIMapRasterLayer layer) {
        if (layer == null) return;

        // The legend image is replaced only when a name was found; otherwise the previous legend
        // image stays.
        final int resId = getLegend(layer);
        if (currentLayerLegend != null && resId != NO_RES_ID) {
            currentLayerLegend.setImageResource(resId);
        }
    }

    @UiThread
    @SuppressWarnings("unused")
    private void initWSIMapView(Bundle savedInstanceState, View v) {
        // Ui.viewById looks up the map view in the inflated layout; without it nothing else can
        // work, so setup fails immediately with IllegalStateException.
        mMapView = Ui.viewById(v, R.id.map_view);
        if (mMapView == null) {
            throw new IllegalStateException("initWSIMapView null WSIMapView");
        }

        mMapProgress = Ui.viewById(v, R.id.map_progress);
        mMapProgress.setVisibility(View.GONE);

        try {
            // onCreate must receive the saved state before the delegate and ready callback are
            // attached and radar layers added; any failure here is logged and the fragment
            // continues without those steps.
            mMapView.onCreate(savedInstanceState);
            mMapView.setDelegate(this);
            mMapView.setOnMapReadyCallback(this);
            LayerUtil.addRadars(mMapView);
            mMapView.getWSIMap().moveCamera(CameraUpdateFactory.newLatLngZoom(START_POS, START_ZOOM));
        } catch (Exception exception) {
            DLog.e.tagMsg(this, "Demo startup ", exception);
        }
    }

    private void initWSIMap() {
        WSIMap wsiMap = mMapView.getWSIMap();
        // Adds a marker with the green circle drawable at START_POS and sets the same point as the
        // lightning location.
        Icon icon = DrawUtils.getMarkerIconFromDrawableSized(getContext(), R.drawable.green_circle, null);
        wsiMap.addMarker(new WSIMarkerViewOptions()
              .position(START_POS).icon(icon).title("Andover MA"));
        WSIMapView.setLightningLocation(START_POS.getLatitude(), START_POS.getLongitude());
        // Attribution position depends on the orientation
        int offset = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                wsiMap.setAttributionGravityMargins(Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 0, offset);
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                wsiMap.setAttributionGravityMargins(Gravity.TOP | Gravity.RIGHT, 0, 0, 0, 0);
                break;
            }
        }
        wsiMap.setDelegate(this);
        // The four durations go to the SDK in milliseconds: 300000, 8000, 2000 and 2000.
        mMapView.getWSIMapViewController().setRasterLayerFrameLoopingSpeed(
                TimeUnit.MINUTES.toMillis(5),
                TimeUnit.SECONDS.toMillis(8),
                TimeUnit.SECONDS.toMillis(2),
                TimeUnit.SECONDS.toMillis(2)
        );
        
        setMapType(mMapView.getWSIMap(), WSIMapType.NORMAL);
    }

    /**
     * Sets the map type and highlights the pressed button with its "selected" background and white
     * text while the other two get the plain background and rgb(0, 153, 204) text; the HYBRID
     * choice applies WSIMapType.DARK to the map.
     */
    private void setMapType(WSIMap map, WSIMapType type) {
       if(type == WSIMapType.NORMAL) {
           map.setMapType(type);
           btn_normal.setBackground(getResources().getDrawable(R.drawable.bg_normal_map_button_selected, null));
           btn_normal.setTextColor(Color.WHITE);
           btn_satellite.setBackground(getResources().getDrawable(R.drawable.bg_satellite_map_button, null));
           btn_satellite.setTextColor(Color.rgb(0, 153, 204));
           btn_hybrid.setBackground(getResources().getDrawable(R.drawable.bg_hybrid_map_button, null));
           btn_hybrid.setTextColor(Color.rgb(0, 153, 204));
       } else if(type == WSIMapType.SATELLITE) {
           map.setMapType(type);
           btn_normal.setBackground(getResources().getDrawable(R.drawable.bg_normal_map_button, null));
           btn_normal.setTextColor(Color.rgb(0, 153, 204));
           btn_satellite.setBackground(getResources().getDrawable(R.drawable.bg_satellite_map_button_selected, null));
           btn_satellite.setTextColor(Color.WHITE);
           btn_hybrid.setBackground(getResources().getDrawable(R.drawable.bg_hybrid_map_button, null));
           btn_hybrid.setTextColor(Color.rgb(0, 153, 204));
       } else if(type == WSIMapType.HYBRID) {
           map.setMapType(WSIMapType.DARK);
           btn_normal.setBackground(getResources().getDrawable(R.drawable.bg_normal_map_button, null));
           btn_normal.setTextColor(Color.rgb(0, 153, 204));
           btn_satellite.setBackground(getResources().getDrawable(R.drawable.bg_satellite_map_button, null));
           btn_satellite.setTextColor(Color.rgb(0, 153, 204));
           btn_hybrid.setBackground(getResources().getDrawable(R.drawable.bg_hybrid_map_button_selected, null));
           btn_hybrid.setTextColor(Color.WHITE);
       }

    }

    /**
     * Weather mode shows the options holder and sets the legend's visibility from its Boolean tag
     * (visible if the tag is unset); traffic mode hides both; any other mode changes nothing.
     */
    private void setMapMode() {
        if(MapActivity.MAP_MODE.equalsIgnoreCase("weather")) {
            optionsHolder.setVisibility(View.VISIBLE);
            boolean currentVisibility = true;
            try {
                currentVisibility = (boolean) currentLayerLegend.getTag();
            }catch (Exception ex){ ex.printStackTrace();}
            if(currentVisibility) {
                currentLayerLegend.setVisibility(View.VISIBLE);
            } else {
                currentLayerLegend.setVisibility(View.INVISIBLE);
            }
        } else if(MapActivity.MAP_MODE.equalsIgnoreCase("traffic")) {
            optionsHolder.setVisibility(View.GONE);
            currentLayerLegend.setVisibility(View.INVISIBLE);
            // turn on the traffic overlays
            if(mMapView != null)
                mMapView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mMapView == null) return;
                        List<WSIMapGeoOverlay> geoOverlays = mMapView.getWSIMap().getAllGeoOverlays();
                        for(WSIMapGeoOverlay geoOverlay : geoOverlays) {
                            if(geoOverlay.getName().equalsIgnoreCase(TRAFFIC_INCIDENTS) ||
                                    geoOverlay.getName().equalsIgnoreCase(TRAFFIC_FLOWS)) {
                                if(!geoOverlay.isTurnedOn(mMapView)) {
                                    geoOverlay.turnOnOverlay(mMapView);
                                }
                            }
                        }
                    }
                }, 1200);
        }
    }

    /**
     * Ensures a default raster layer, then rebinds the views from the fragment's root view, which
     * also resets the frame to now and switches to FUTURE time display.
     */
    private void syncUI() {
        setDefaultRasterLayer();
        getUiComponents(getView());
    }

    @UiThread
    @SuppressWarnings("unused")
    private void initUI(View v) {
        getUiComponents(v);
        // The play button starts with no tag; onClick treats that as "not playing".
        setHasOptionsMenu(false);
        play_pause = v.findViewById(R.id.btn_play);
        play_pause.setOnClickListener(this);

    }

    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    private void getUiComponents(View v) {
        // Tapping settings clears the cached loop times, asks the host to open the settings screen
        // and stops any animation by switching to static display.
        ImageView settings_mngr_btn = Ui.viewById(v, R.id.settings_mngr_btn);
        settings_mngr_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loopTimes = null;
                fragmentNavigation.showMapSettingsScreen();
                startLooping(false);
            }
        });

        currentLayerTime = Ui.viewById(v, R.id.current_layer_time);
        currentLayerLegend = Ui.viewById(v, R.id.current_layer_legend);
        calloutHolder = Ui.viewById(v, R.id.callout_content_container);
        // Called from both initUI and syncUI; before the map is ready, the frame time is still set
        // but the display mode change is skipped because setActiveRasterLayerTimeDisplayMode
        // checks isReady.
        setPastFutureMode();
    }

    @UiThread
    private void setupUIWidgets() {
        final WSIMapRasterLayer rasterLayer = mMapView.getWSIMap().getActiveRasterLayer();
        updateLegend(rasterLayer);
        // isLayerTimeShown starts true and nothing in this class changes it, so the time label is
        // made visible here.
        currentLayerTime.setVisibility(isLayerTimeShown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTimeChanged(String timeZoneId, long timeOfUpdateMS) {
    }

    /**
     * Does nothing for an empty or null status; otherwise appends " Network not connected" when
     * there is no active connected network and logs the result as a warning.
     */
    private void updateStatus(String status) {
        if (!TextUtils.isEmpty(status)) {
            ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo info;
            if (connMgr != null) {
                info = connMgr.getActiveNetworkInfo();
            } else {
                info = null;
            }
            boolean isConnected = (info != null) && info.isConnected();
            if (!isConnected) {
                status += " Network not connected";
            }
            DLog.w.tagMsg(this, status);
        }
    }

    private void setPastFutureMode() {
        // always use the future mode, starting at the current time.
        final WSIMapRasterLayerTimeDisplayMode imodePastFuture = WSIMapRasterLayerTimeDisplayMode.FUTURE;
        // Moves the frame to the current time first, so FUTURE mode starts from now.
        setFrameToNowTime();
        setActiveRasterLayerTimeDisplayMode(imodePastFuture);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the animation as soon as the user grabs the seek bar, so onProgressChanged is able
        // to pick frames.
        startLooping(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int seekPercentage, boolean fromUser) {
        // Maps the 0-100 progress onto frame indexes 0 to mFrameCount-1, which
        // onActiveRasterLayerTilesFrameChanged keeps up to date. With 11 frames and progress 50:
        // 50*10 = 500, /100 = 5, so frame 5. Changes are ignored while looping.
        if (!isPlaying()) {
            final int pos = Math.round((seekBar.getProgress() * (mFrameCount - 1)) / 100f);
            mMapView.getWSIMap().setActiveRasterLayerTilesFrame(pos);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

    /**
     * Dismisses any dialog already shown under the same tag, shows the new one through a
     * back-stack transaction and runs pending transactions at once so it is attached when this
     * returns; the fragment found under the tag must be a DialogFragment or the cast throws.
     */
    private void showDialog(String tag, DialogFragment dialogFragment) {
        FragmentTransaction ftrans = Objects.requireNonNull(getFragmentManager()).beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
        }
        ftrans.addToBackStack(null);
        dialogFragment.show(ftrans, tag);
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Acts only when the map is ready and no layer is active; it picks the first available raster
     * layer, or passes null to LayerUtil when none are available.
     */
    private void setDefaultRasterLayer() {
        if (mMapView.isReady()) {
            final WSIMap wsiMap = mMapView.getWSIMap();
            WSIMapRasterLayer activeRasterLayer = wsiMap.getActiveRasterLayer();
            if (activeRasterLayer == null) {
                List<WSIMapRasterLayer> rasterlayers = wsiMap.getAvailableRasterLayers();
                if (!rasterlayers.isEmpty()) {
                    activeRasterLayer = rasterlayers.get(0);
                }
                LayerUtil.setActiveRasterLayer(getContext(), mMapView, activeRasterLayer);
            }
        }
    }

    private void setFrameToNowTime() {
        if (mMapView != null) {
            mMapView.getWSIMap().setActiveRasterLayerTilesTime(System.currentTimeMillis());
        }
    }

    /**
     * Changes the mode only when it differs from the current one, and clears cached loop times at
     * the same time, because they belong to the old mode.
     */
    private void setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode timeDisplayMode) {
        if (mMapView.isReady()) {
            final WSIMap wsiMap = mMapView.getWSIMap();
            if (!wsiMap.getActiveRasterLayerTimeDisplayMode().equals(timeDisplayMode)) {
                loopTimes = null;
                wsiMap.setActiveRasterLayerTimeDisplayMode(timeDisplayMode);
            }
        }
    }

    /**
     * Resets to FUTURE mode at the current time, then sets the looping frame limit (0 on Wi-Fi, 20
     * otherwise) and the time window, and switches between LOOPING and STATIC. The play icon and
     * the Boolean tag follow the requested state; if the map is not ready, nothing happens.
     */
    private void startLooping(boolean loop) {
        if (mMapView.isReady()) {
            setPastFutureMode();
            final WSIMap wsiMap = mMapView.getWSIMap();
            wsiMap.setFrameLimitForLooping(LayerUtil.isWifi(getContext()) ? 0 : 20);
            // Twelve hours each way is 43,200,000 ms; a layer named exactly "Radar" gets 4 hours
            // back (14,400,000 ms) and 6 hours ahead (21,600,000 ms).
            long pastLimit = TimeUnit.HOURS.toMillis(12);
            long futureLimit = TimeUnit.HOURS.toMillis(12);
            if (wsiMap.getActiveRasterLayer() != null && wsiMap.getActiveRasterLayer().getName().equals("Radar")) {
                // Shorter time span for radar
                pastLimit = TimeUnit.HOURS.toMillis(4);
                futureLimit = TimeUnit.HOURS.toMillis(6);
            }
            wsiMap.setTimeLimitsForLooping(pastLimit, futureLimit);
            wsiMap.setActiveRasterLayerDataDisplayMode(loop ? WSIMapRasterLayerDataDisplayMode.LOOPING : WSIMapRasterLayerDataDisplayMode.STATIC);
            if (loop) {
                play_pause.setImageResource(R.drawable.pause);
            } else {
                play_pause.setImageResource(R.drawable.play);
            }
            play_pause.setTag(loop);
        }
    }

    /**
     * The SDK's data display mode, not the play button's tag, decides whether seek-bar moves are
     * applied.
     */
    private boolean isPlaying() {
        return mMapView.getWSIMap().getActiveRasterLayerDataDisplayMode() == WSIMapRasterLayerDataDisplayMode.LOOPING;
    }

    @UiThread
    @Override
    public void onActiveRasterLayerTilesFrameChanged(int frameIdx, int frameCount, long validTimeMs, long timeOfMapUpdateMs, @Nullable WSIRasterLayerLoopTimes loopTimes) {
        // Formats as an abbreviated weekday, 12-hour time, AM/PM marker and zone abbreviation in
        // the device's default time zone, with US locale names.
        SimpleDateFormat inputSdf = new SimpleDateFormat("EEE hh:mm a zz", Locale.US);
        // Saved for onProgressChanged, which scales seek-bar progress by this count.
        mFrameCount = frameCount;
        // A valid time of 0 shows the undefined text; otherwise the frame's valid time is formatted.
        String strDate = (validTimeMs == 0) ? getString(R.string.current_layer_time_undefined) : inputSdf.format(new Date(validTimeMs));
        currentLayerTime.setText(strDate);
        // refresh overlay visibility for the new frame
        final WSIMap wsiMap = mMapView.getWSIMap();
        wsiMap.updateMapOverlaysVisibility(mMapView);
    }

    @UiThread
    @Override
    public void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode dataDisplayMode) {
        // refresh overlay visibility for the new display mode
        final WSIMap wsiMap = mMapView.getWSIMap();
        wsiMap.updateMapOverlaysVisibility(mMapView);
    }

    @UiThread
    @Override
    public void onActveRasterLayerLoopTimesChanged(@NonNull WSIRasterLayerLoopTimes loopTimes) {
        // Caches the times; on the first callback after a layer change (or the first ever), it
        // also snaps the frame to the current time and clears newLayer so later updates leave the
        // user's frame alone.
        this.loopTimes = loopTimes;
        if(newLayer) {
            setFrameToNowTime();
            newLayer = false;
        }
    }

    @UiThread
    @Override
    public void onActiveRasterLayerTilesUpdateFailed(String reason) {
    }

    @UiThread
    @Override
    public void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode timeDisplayMode) {
    }

    @UiThread
    @Override
    public void onActiveRasterLayerChanged(@NonNull WSIMapRasterLayer layer) {
        // A new layer resets the frame to now and re-arms newLayer so the next loop-times callback
        // snaps to now again, then rebinds the views and refreshes the legend for this layer.
        setFrameToNowTime();
        newLayer = true;
        syncUI();
        setupUIWidgets();
    }

    @Override
    public void onDataStartLoading() {
        // The progress bar shows between onDataStartLoading and either onDataCompleted or
        // onDataFailed; opening a callout also hides it.
        mMapProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataCompleted() {
        mMapProgress.setVisibility(View.GONE);
    }

    @Override
    public void onDataFailed(String error) {
        mMapProgress.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { }


    @Override
    public void onGeoOverlayUpdated(WSIMapGeoOverlay geoOverlay) {

    }

    @Override
    public void onGeoOverlayUpdateFailed(WSIMapGeoOverlay geoOverlay) {

    }

    /**
     * Closing a callout stops its pending detail fetch and clears the holder, which also removes
     * any info dialog inside it.
     */
    @Override
    public void onDismissGeoCalloutView(View view, Object metadata) {
        if (detailProvider != null) {
            detailProvider.cancel();
            detailProvider = null;
        }
        if (calloutHolder != null) {
            calloutHolder.removeAllViews();
        }
    }


    /**
     * Rejects a null or empty info list and a missing holder, then starts a fresh detail fetch
     * (cancelling any earlier one) that reports back through detailsUpdated, and builds the
     * callout with the device's default time zone.
     */
    @Override
    public View onOpenGeoCalloutView(WSIMapView mapView, WSIMapCalloutInfoList calloutInfoList, Object metadata) {
        mMapProgress.setVisibility(View.GONE);

        if (calloutInfoList == null || calloutInfoList.isEmpty()) {
            DLog.w.tagMsg(this, "No callout info");
            return null;
        }

        if (calloutHolder == null) {
            return null;
        }

        // The list and timeZone are stored because detailsUpdated rebuilds the callout from them.
        this.calloutInfoList = calloutInfoList; // keep immutable list around to use with details

        if(detailProvider != null) {
            detailProvider.cancel();
        }
        detailProvider = new WSIMapCalloutDetailProvider();
        detailProvider.fetchDetailsFor(calloutInfoList, this);
        timeZone = TimeZone.getDefault();
        calloutView = new WSIMapGeoCalloutView(mMapView, calloutInfoList, timeZone);

        // calloutHolder is already known to be non-null here, so a non-empty callout is placed
        // into the holder and the field is nulled; every path of this method returns null.
        if (calloutView.getChildCount() != 0) {
            if (calloutHolder != null) {
                calloutHolder.addView(calloutView);
                calloutView = null;
            }
            return calloutView;
        }

        return null;
    }


    @AnyThread
    @Override
    public void detailsUpdated() {
        // May be called on any thread: the new view is built here from the stored list and time
        // zone, and the holder swap is posted to the holder's thread so only that thread changes
        // its children.
        final WSIMapGeoCalloutView detailCalloutView = new WSIMapGeoCalloutView(mMapView, calloutInfoList, timeZone);

        if (detailCalloutView.getChildCount() != 0) {
            if (calloutHolder != null) {
                calloutView = detailCalloutView;
                calloutHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        calloutHolder.removeAllViews();
                        calloutHolder.addView(detailCalloutView);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The play button toggles the Boolean tag; a missing tag fails the unboxing cast, which is
        // caught, so the first tap starts looping. The map-type buttons pass their type to
        // setMapType.
        int id = view.getId();
        if (id == R.id.btn_play) {
            // Start/Stop the animation based on the state of the data loop
            boolean play = true;
            try {
                play = !(boolean) play_pause.getTag();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            play_pause.setTag(play);
            startLooping(play);
        } else if (id == R.id.normal) {
            setMapType(mMapView.getWSIMap(), WSIMapType.NORMAL);
        } else if (id == R.id.satellite) {
            setMapType(mMapView.getWSIMap(), WSIMapType.SATELLITE);
        } else if (id == R.id.hybrid) {
            setMapType(mMapView.getWSIMap(), WSIMapType.HYBRID);
        }
    }
    /**
     * Invoke this method when a map touch event is sent.
     * @param event the map touch event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapTouch(MapTouchEvent event) {
        // Logs the touch and shows a temporary info dialog.
        DLog.d.tagMsg(this, "onMapTouch at ", event.getCenterScreen());
        // Delivered on the main thread by EventBus, so the dialog can touch views directly.
        showInfoDialog();
    }

    /**
     * Clears the field only when the dialog is still attached; a dialog already removed by its
     * timer has nulled the field itself.
     */
    private void removeInfoDialog() {
        if (infoDlg != null && infoDlg.getParent() != null) {
            ((ViewGroup)infoDlg.getParent()).removeView(infoDlg);
            infoDlg = null;
        }
    }

    private void showInfoDialog() {
        removeInfoDialog();
        // Shows the dialog only over a visible map and when the holder is empty, so it never
        // covers an open callout.
        if (mMapView != null && mMapView.getVisibility() == View.VISIBLE && calloutHolder != null && calloutHolder.getChildCount() == 0) {
            infoDlg = new TextView(calloutHolder.getContext());
            infoDlg.setText("Example Info dialog");
            infoDlg.setTextSize(30);
            infoDlg.setTextColor(0xffffffff);
            infoDlg.setBackgroundResource(R.drawable.geo_callout_content_background);
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            calloutHolder.addView(infoDlg, lp);
            final TextView dlg = infoDlg;
            // Removes this particular dialog after 2000 ms; the identity check keeps a newer
            // dialog's reference from being cleared when an older timer fires.
            dlg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    calloutHolder.removeView(dlg);
                    if (infoDlg == dlg) {
                        infoDlg = null;
                    }
                }
            }, 2000);
        }
    }
}
