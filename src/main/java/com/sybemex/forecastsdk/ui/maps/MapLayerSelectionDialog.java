/*
 * Shows the map-layer options as a dialog. It fills radio groups, a seek bar and check boxes from
 * a Bundle that is normally built by MapController.buildBundleForMapLayersActivity. The choices
 * come back as an Intent whose extras match MapSettings.update(Intent), and they are reported on
 * OK, on dismissal while the dialog is still attached, and on wrapper exit. OverlayGroup records
 * each selection through click listeners rather than by reading the RadioGroup back. The inflated
 * view is cached, so its options are built only once per fragment instance.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.core.DialogWrapper;

/**
 * UI for Map Layer Options used in Tablet mode
 */
public class MapLayerSelectionDialog extends DialogFragment implements DialogWrapper.WrappedDialog {
    private View topView;
    /**
     * One group holds the primary overlays and the other the severe-weather layers. Each remembers
     * the ID of its last selection.
     */
    private final OverlayGroup overlays = new OverlayGroup();
    private final OverlayGroup severe = new OverlayGroup();
    private RadioGroup mapTypesGroup;
    private SeekBar transparencySlider;
    private CheckBox showLegendCheckBox;
    private CheckBox centerView;
    private RadioGroup longPressGroup;
    private SeekBar resolutionSlider;

    public MapLayerSelectionDialog() {
    }

    /**
     * args must hold non-null "overlays" and "severe" Parcelable arrays, because onCreateView
     * iterates them without a check.
     */
    public static MapLayerSelectionDialog newInstance(Bundle args) {
        MapLayerSelectionDialog frag = new MapLayerSelectionDialog();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle("Select map layers");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view prevents the option buttons from being inflated and added
        // twice.
        if (topView != null) {
            return topView;
        }
        topView = inflater.inflate(R.layout.tablet_map_layer_selection, container, false);

        // The radio groups must be attached before addOptions, which inflates buttons into them.
        overlays.setRadioGroup((RadioGroup) findViewById(R.id.group1));
        severe.setRadioGroup((RadioGroup) findViewById(R.id.group2));

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOK();
            }
        });

        Bundle args = getArguments();

        // Add map overlays and severe weather

        Parcelable[] overlayArray = args.getParcelableArray("overlays");
        overlays.addOptions(overlayArray);
        // Selection uses the option IDs, which are also the button view IDs. The default of 0
        // checks nothing unless an option has ID 0, but 0 is still stored as the selection.
        overlays.setSelected(args.getInt("selectedOverlay", 0));

        int selectedSevere = args.getInt("selectedSevere", 0);

        // The fixed "no severe weather" button comes from the layout, so it only needs a listener.
        // A selectedSevere of -1 is translated to its view ID.
        severe.addOption(R.id.noSevereWeather);
        overlayArray = args.getParcelableArray("severe");
        severe.addOptions(overlayArray);
        if (selectedSevere == -1) {
            selectedSevere = R.id.noSevereWeather;
        }
        severe.setSelected(selectedSevere);

        // set selected map type (1 = normal, 2 = satellite, 4 = hybrid)

        int mapType = args.getInt("mapType", 1);
        mapTypesGroup = (RadioGroup) findViewById(R.id.group3);
        int id;
        // 2 selects satellite, 4 selects hybrid, and anything else, including the -1 sent when no
        // map exists, selects normal.
        switch (mapType) {
            case 2:
                id = R.id.satelliteMap;
                break;
            case 4:
                id = R.id.hybridMap;
                break;
            default:
                id = R.id.normalMap;
                break;
        }
        mapTypesGroup.check(id);
        transparencySlider = (SeekBar) findViewById(R.id.transparencySeekBar);
        int biasBase = args.getInt("transparencyBias", 50);
        // SeekBar clamps values outside 0 to its max, so a bad bias cannot break the slider.
        transparencySlider.setProgress(biasBase);

        boolean showLegend = args.getBoolean("showLegend", true);
        showLegendCheckBox = (CheckBox) findViewById(R.id.showLegendCheckBox);
        showLegendCheckBox.setChecked(showLegend);

        centerView = (CheckBox) findViewById(R.id.centerView);
        centerView.setChecked(args.getBoolean("viewCentering", false));

        longPressGroup = (RadioGroup) findViewById(R.id.group7);
        if (args.getBoolean("longPressQuery", false)) {
            longPressGroup.check(R.id.longPress);
        } else {
            longPressGroup.check(R.id.shortPress);
        }

        // This key is absent in the bundle MapController builds, so it defaults to false there.
        if (args.getBoolean("fullScreen")) {
            // Full screen: show the top bar and move the caption below it
            findViewById(R.id.topBar).setVisibility(View.VISIBLE);
            View caption = findViewById(R.id.caption1);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) caption.getLayoutParams();
            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
            // Converts dp to pixels, rounding to the nearest pixel. For example, 15 dp at density
            // 1.5 gives 22.5 + 0.5, which is 23.
            int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm) + 0.5F);
            int top = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, dm) + 0.5F);
            params.setMargins(left, top, 0, 0);
            caption.setLayoutParams(params);
        }

        return topView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private View findViewById(int id) {
        return topView.findViewById(id);
    }

    // Report the result only while the fragment manager still holds this dialog
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getFragmentManager() != null) {
            onOK();
        }
    }

    public void onOK() {
        int mapType;
        // Any checked ID other than normal or satellite, including none, is reported as hybrid
        // (4).
        int id = mapTypesGroup.getCheckedRadioButtonId();
        if (id == R.id.normalMap) {
            mapType = 1;
        } else if (id == R.id.satelliteMap) {
            mapType = 2;
        } else {
            mapType = 4;
        }

        // The "none" button is sent as an empty array. Any other choice is sent as a one-element
        // array; for example, severe ID 7 becomes [7].
        int severeWx = severe.getSelected();
        if (severeWx == R.id.noSevereWeather) {
            severeWx = -1;
        }

        Intent result = new Intent();
        // This comes from click tracking, so it can be the default 0 passed in when the user has
        // not picked anything.
        result.putExtra("selectedOverlay", overlays.getSelected());
        result.putExtra("selectedSevereArray", severeWx == -1 ? new int[0] : new int[]{severeWx});
        result.putExtra("mapType", mapType);
        result.putExtra("transparencyBias", transparencySlider.getProgress());
        result.putExtra("showLegend", showLegendCheckBox.isChecked());
        result.putExtra("viewCentering", centerView.isChecked());
        if (longPressGroup.getCheckedRadioButtonId() == R.id.longPress) {
            result.putExtra("longPressQuery", true);
        } else {
            result.putExtra("longPressQuery", false);
        }
        DialogWrapper.endDialog(this, Activity.RESULT_OK, result);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWrapperExit() {
        onOK();
    }

    private class OverlayGroup {
        private RadioGroup radioGroup;
        private int selectedId = -1;

        public void setRadioGroup(RadioGroup radioGroup) {
            this.radioGroup = radioGroup;
        }

        /**
         * The value is stored even when it is -1, in which case the radio group is left unchecked.
         * Calling check here does not fire the click listeners, which is why selectedId is also
         * set directly.
         */
        public void setSelected(int id) {
            selectedId = id;
            if (selectedId != -1) {
                radioGroup.check(id);
            }
        }

        public int getSelected() {
            return selectedId;
        }

        private void addOptions(Parcelable[] data) {
            LayoutInflater inflater = LayoutInflater.from(MapLayerSelectionDialog.this.getActivity());
            // Each option's id becomes its button's view ID. The IDs must therefore be unique
            // within the group and must not clash with layout IDs such as noSevereWeather.
            for (Parcelable p : data) {
                MapOverlayOption option = (MapOverlayOption) p;
                RadioButton InflatedButton = (RadioButton) inflater.inflate(R.layout.my_radio_button, radioGroup, false);
                InflatedButton.setId(option.id);
                InflatedButton.setText(option.text);
                InflatedButton.setOnClickListener(new RadioButtonListener(option.id));
                radioGroup.addView(InflatedButton);
            }
        }

        private void addOption(int id) {
            ((RadioButton) findViewById(id)).setOnClickListener(new RadioButtonListener(id));

        }

        private class RadioButtonListener implements View.OnClickListener {
            int productId;

            public RadioButtonListener(int id) {
                productId = id;
            }

            @Override
            public void onClick(View view) {
                // Only a user click changes the selection. Checks made in code go through
                // setSelected instead.
                selectedId = productId;
            }
        }
    }

    public interface MapLayersChangeListener {
        void onMapLayersChange(int primaryProduct, int secondaryProduct, int mapType, int transparencyBias, int resolutionBias, boolean showLegend);
    }

    public static class MapOverlayOption implements Parcelable {
        /**
         * The creator must read fields in the order writeToParcel writes them: text, then id, then
         * transparency.
         */
        public static final Creator<MapOverlayOption> CREATOR = new MyFactory();
        public final int id;
        public final String text;
        public final int transparency;

        public MapOverlayOption(String text, int propertyId, int transparency) {
            this.text = text;
            id = propertyId;
            this.transparency = transparency;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(text);
            parcel.writeInt(id);
            parcel.writeInt(transparency);
        }

        private static class MyFactory implements Creator<MapOverlayOption> {
            @Override
            public MapOverlayOption createFromParcel(Parcel parcel) {
                String text = parcel.readString();
                int id = parcel.readInt();
                int transparency = parcel.readInt();
                return new MapOverlayOption(text, id, transparency);
            }

            @Override
            public MapOverlayOption[] newArray(int size) {
                return new MapOverlayOption[size];
            }
        }
    }
}
