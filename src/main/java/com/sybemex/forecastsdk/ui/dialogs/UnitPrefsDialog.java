/*
 * Offers one radio row per BSForecastUnits constant, labelled with its enum name, with the current
 * units checked by ordinal; a tap stores a changed choice in BaronForecast and closes the dialog.
 */
package com.sybemex.forecastsdk.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.BaronForecast.BSForecastUnits;

/** Picks Standard or Metric units; BaronForecast keeps the choice and tells its listeners. */
public class UnitPrefsDialog extends DialogFragment {

    public UnitPrefsDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rows follow the enum's declaration order, so a row index equals an ordinal and "which"
        // indexes units directly.
        final BSForecastUnits[] units = BSForecastUnits.values();
        String[] names = new String[units.length];
        for (int i = 0; i < units.length; i++) {
            names[i] = units[i].name();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle("Units")
                .setSingleChoiceItems(names, BaronForecast.getInstance().getUnits().ordinal(), (dialog, which) -> {
                    // Picking the units already chosen only dismisses the dialog, so setUnits and
                    // its listeners are not triggered when nothing changes.
                    if (units[which] != BaronForecast.getInstance().getUnits()) {
                        BaronForecast.getInstance().setUnits(units[which]);
                    }
                    dialog.dismiss();
                })
                .create();
    }
}
