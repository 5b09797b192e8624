/*
 * Builds the map settings screen. It looks up the map view and the legend image in the host's view
 * hierarchy and leaves at once if the map is not ready. Otherwise it fills one container with
 * these sections in order: a radio group of raster layers, check boxes for overlay groups, a
 * legend toggle and a transparency slider. Each control's listener applies its change to the map
 * straight away, so the done button only navigates back. Only layers and overlays whose trimmed
 * name has a non-empty entry in MapActivity.mapLayers are shown, and that entry is the label they
 * get.
 */
package com.calvabex.wsimapsdk.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calvabex.wsimapsdk.FragmentNavigation;
import com.calvabex.wsimapsdk.MapActivity;
import com.calvabex.wsimapsdk.R;
import com.calvabex.wsimapsdk.utli.LayerUtil;
import com.calvabex.wsimapsdk.utli.Ui;
import com.wsi.mapsdk.map.WSIMapGeoOverlay;
import com.wsi.mapsdk.map.WSIMapRasterLayer;
import com.wsi.mapsdk.map.WSIMapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FDMapSettingsFragment extends Fragment {
    private FragmentNavigation mFragmentNavigation;
    /**
     * Taken from the host's layout, not this fragment's, and shared with every listener below.
     */
    private WSIMapView mMapView;
    /**
     * The legend's tag holds a Boolean visibility flag that outlives this fragment, so a reopened
     * screen can restore the toggle.
     */
    private ImageView legend;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement FragmentNavigation, or this cast throws
        // ClassCastException.
        mFragmentNavigation = (FragmentNavigation) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_map_settings,
                container, false);
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // The map and legend are searched for in the container passed in, because they live
        // outside this fragment's own layout.
        mMapView = Ui.viewById(container, R.id.map_view);
        legend = Ui.viewById(container, R.id.current_layer_legend);

        // Returning null gives this fragment no view; navigation back is requested first.
        if (mMapView == null || !mMapView.isReady()) {
            mFragmentNavigation.goToPreviousScreen();
            return null;
        }
        initializeContent(inflater, rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView = null;
    }

    private void initializeContent(@NonNull LayoutInflater inflater,
                                   @NonNull ViewGroup rootView) {
        // An exception in one section skips the sections after it inside this try, but the done
        // button below is still wired.
        try {
            ViewGroup settingsContainer = Ui.viewById(rootView, R.id.settings_map_layers);
            //Map layers group
            initMapLayerSettings(inflater, settingsContainer);
            //GeoOverlays
            initMapOverlaySettings(inflater, settingsContainer);
            //Legend Toggle
            initLegendToggleSetting(inflater, settingsContainer);
            //Transparency
            initTransparencySetting(inflater, settingsContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Done button
        initDoneButton(rootView);
    }

    /**
     * Settings are already applied by each control's listener, so there is nothing to save here.
     */
    private void initDoneButton(@NonNull View rootView) {
        ImageView doneBtn = Ui.viewById(rootView, R.id.settings_done_btn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentNavigation.goToPreviousScreen();
            }
        });
    }


    private void initMapLayerSettings(LayoutInflater inflater,
                                      final ViewGroup container) {
        try {
            //Header View
            LinearLayout header = (LinearLayout)
                    inflater.inflate(R.layout.settings_sublist_header,
                            container, false);
            TextView headerText = header.findViewById(R.id.headertext);
            headerText.setText(R.string.settings_map_layers);
            container.addView(header);
            // Rasters Layer
            final RadioGroup layerGroup = new RadioGroup(container.getContext());
            container.addView(layerGroup);

            List<WSIMapRasterLayer> availableRasterLayers =
                    mMapView.getWSIMap().getAvailableRasterLayers();

            WSIMapRasterLayer activeLayer = mMapView.getWSIMap().getActiveRasterLayer();
            // With no active layer, the first available one counts as selected. An empty list
            // throws here, and the outer catch leaves the section with only its header and an
            // empty group.
            activeLayer = (activeLayer == null ) ? availableRasterLayers.get(0) : activeLayer;

            RadioButton rb, selectedButton = null;
            for (final WSIMapRasterLayer layer: availableRasterLayers) {
                // TextUtils.isEmpty is true for null as well, so a layer with no display name, or
                // an empty one, is skipped.
                if (TextUtils.isEmpty(MapActivity.mapLayers.get(layer.getName().trim())))
                    continue;

                rb = (RadioButton) inflater.inflate(R.layout.settings_sublayer_rb,
                        layerGroup,false);
                rb.setTag(layer);

                //Remember the button of the active layer
                if (LayerUtil.sameRasterLayer(layer, activeLayer))
                    selectedButton = rb;

                layerGroup.addView(rb);
                rb.setText( LayerUtil.getLayerName(mMapView, layer, false));
            }

            // The initial check happens before the listener is set, so it does not call
            // setActiveRasterLayer.
            if (selectedButton != null)
                selectedButton.setChecked(true);

            layerGroup.getChildAt(availableRasterLayers.indexOf(activeLayer));
            //Listener
            layerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group,
                                             @IdRes int checkedId) {
                    WSIMapRasterLayer layer = null;
                    try {
                        // The checked id finds the button, and the button's tag carries its layer;
                        // setActiveRasterLayer does nothing if that layer is already active.
                        RadioButton rb = Ui.viewById(group, checkedId);
                        layer = (WSIMapRasterLayer) rb.getTag();
                        if (layer != null) {
                            LayerUtil.setActiveRasterLayer(getContext(), mMapView, layer);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMapOverlaySettings(LayoutInflater inflater, ViewGroup container) {
        // Groups are keyed by name. Tropical and Other are folded into Overlays, so the screen
        // shows only the Overlays and Alerts groups.
        Map<String, List<WSIMapGeoOverlay>> overlaysMap = mMapView.getWSIMap().getGeoOverlaysGroups();
        List<WSIMapGeoOverlay> overlays = overlaysMap.get("Overlays");
        List<WSIMapGeoOverlay> alerts = overlaysMap.get("Alerts");
        List<WSIMapGeoOverlay> tropical = overlaysMap.get("Tropical");
        List<WSIMapGeoOverlay> other = overlaysMap.get("Other");
        // A missing group is skipped; the groups that exist are still merged.
        try
        {
            // Example: Overlays [a], Tropical [b, c], no Other gives Overlays [a, b, c].
            if (overlays == null) overlays = new ArrayList<>();
            //Add tropical overlay
            if (tropical != null) overlays.addAll(tropical);
            //Add other overlay from group overlays
            if (other != null) overlays.addAll(other);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        //Clearing the map before putting back the merged groups
        overlaysMap.clear();
        //Add string name and layers list to overlays group map
        overlaysMap.put("Overlays",overlays);
        overlaysMap.put("Alerts",alerts);

        //String name and list geo layer for loop over map to build overlay
        for (Map.Entry<String, List<WSIMapGeoOverlay>> overlayMapEntry : overlaysMap.entrySet())
        {
            // Sections appear in the map's own iteration order.
            initGeoOverlayGroup(overlayMapEntry.getKey(), overlayMapEntry.getValue(), inflater, container);
        }
    }

    /**
     * Adds a header, then one check box per named overlay directly to the shared container, not
     * nested under the header.
     */
    private void initGeoOverlayGroup(String groupName,
                                     List<WSIMapGeoOverlay> overlays,
                                     LayoutInflater inflater,
                                     ViewGroup container) {
        try {
            //Header View
            LinearLayout header = (LinearLayout)
                    inflater.inflate(R.layout.settings_sublist_header,
                            container, false);
            TextView headerText = header.findViewById(R.id.headertext);
            headerText.setText(groupName);
            container.addView(header);

            for (WSIMapGeoOverlay overlay: overlays) {
                Log.w("Overlay", "Overlay ID: " + overlay.getPastProductId());
                if (TextUtils.isEmpty(MapActivity.mapLayers.get(overlay.getName().trim())))
                    continue;

                CheckBox cb = (CheckBox)
                        inflater.inflate(R.layout.settings_sublayer_cb,
                                container, false);
                cb.setTag(overlay);
                //Update Layer name
                cb.setText(MapActivity.mapLayers.get(overlay.getName().trim()));
                // Starts from the overlay's current state on this map. The click listener does not
                // fire for setChecked, only for user clicks.
                cb.setChecked(overlay.isTurnedOn(mMapView));
                container.addView(cb);
                //Listener
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // By the time onClick runs, the box has already toggled, so this is
                            // the new state.
                            boolean check = ((CheckBox) v).isChecked();
                            WSIMapGeoOverlay layer = (WSIMapGeoOverlay) v.getTag();
                            if (layer == null) return;
                            if (check) {
                                layer.turnOnOverlay(mMapView);
                            } else {
                                layer.turnOffOverlay(mMapView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initTransparencySetting(LayoutInflater inflater, ViewGroup container) {
        LinearLayout labelView = (LinearLayout)
                inflater.inflate(R.layout.settings_transperency_layer,
                        container, false);
        container.addView(labelView);
        LinearLayout transpView = (LinearLayout)
                inflater.inflate(R.layout.transparency_settings_dialog,
                        container, false);
        SeekBar transpSeekBar = transpView.findViewById(R.id.current_layer_transparency_setter);
        TextView transpValue = transpView.findViewById(R.id.current_layer_transparency_value);
        transpSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Last seen progress; it stays -1 until the first callback.
            int transparency = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag; the map is changed at release in
                // onStopTrackingTouch. For example, progress 40 shows "40%", and Locale.US keeps
                // the digits ASCII.
                transparency = progress;
                transpValue.setText(String.format(Locale.US, "%d%%", transparency));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                transparency = seekBar.getProgress();
                // The transparency is set only when it differs from the active layer's current
                // value.
                if (mMapView.getWSIMap().getActiveRasterLayerTransparency(mMapView.getWSIMap().getActiveRasterLayer()) != transparency) {
                    mMapView.getWSIMap().setActiveRasterLayerTransparency(mMapView.getWSIMap().getActiveRasterLayer(), transparency);
                }
            }
        });

        // The value label is filled in directly, since SeekBar reports only a value that differs
        // from its current progress.
        transpSeekBar.setProgress(mMapView.getWSIMap().getActiveRasterLayer().getTransparency());
        transpValue.setText(String.format(Locale.US, "%d%%", transpSeekBar.getProgress()));

        container.addView(transpView);
    }

    private void initLegendToggleSetting(LayoutInflater inflater, ViewGroup container) {
        LinearLayout header = (LinearLayout)
                inflater.inflate(R.layout.settings_sublist_header,
                        container, false);
        TextView headerText = header.findViewById(R.id.headertext);
        // Reuses the sublist header layout; its second text view is hidden below.
        headerText.setText("Legend");
        TextView headerText2 = header.findViewById(R.id.headertext2);
        headerText2.setVisibility(View.GONE);
        container.addView(header);

        CheckBox cb = (CheckBox)
                inflater.inflate(R.layout.settings_sublayer_cb,
                        container, false);
        cb.setText("Show Legends");

        // Defaults to shown: a missing tag makes the Boolean unboxing throw, and the catch keeps
        // true.
        boolean checked = true;
        try {
            checked = (boolean) legend.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }

        cb.setChecked(checked);
        // Writes the flag back so the tag holds a Boolean from here on.
        legend.setTag(checked);

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    legend.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the legend but keeps its layout space.
                    legend.setVisibility(View.INVISIBLE);

                }
                // Stores the choice on the legend view so the next settings screen starts from it.
                legend.setTag(isChecked);
            }
        });

        container.addView(cb);
    }
}
