package com.sybemex.forecastsdk.ui.maps;

import android.app.Activity;
import android.content.Intent;

/** The map screen on a tablet: the phone's, with the layer picker as a dialog over the map. */
public class BSMapFragment_Tablet extends BSMapFragment_Phone {

    @Override
    protected void showLayerPicker() {
        MapLayerSelectionDialog dialog = MapLayerSelectionDialog.newInstance(mapController.buildBundleForMapLayersActivity());
        dialog.setTargetFragment(this, 101);
        dialog.show(getParentFragmentManager(), "map_layers");
    }

    /** The dialog's choice takes effect at once, as the map does not resume after it. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            mapController.updateMapForSettings(false);
        }
    }
}
