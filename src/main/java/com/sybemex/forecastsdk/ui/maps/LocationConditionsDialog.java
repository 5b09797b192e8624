/*
 * Shows a dialog built from a title, an optional subtitle and a serializable list of entries
 * passed in through newInstance's arguments. Alert entries become text rows and detail entries
 * become buttons, both in list order. A button with action 0 stores a new favorite at the entry's
 * coordinates. Any other action selects the saved place with the entry's uuid, if one is found,
 * and opens the forecast screen. Each button then dismisses the dialog. Every dismissal, by button
 * or otherwise, notifies the registered listeners before the base class handles it.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.forecast.BSForecastActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A pin's popup: the place's name, its weather, its alerts, and "More Conditions" or "Save location". */
public class LocationConditionsDialog extends DialogFragment {

    /**
     * Called from onDismiss, before the base dismissal runs.
     */
    public interface LocationsConditionsDialogStateListener {
        void dialogWillDismiss();
    }

    /**
     * Serializable, so the whole entry list can travel in the argument Bundle and be restored with
     * the fragment.
     */
    public abstract static class Entry implements Serializable { }

    /** A button: action 1 shows the place's forecast, 0 saves the place. */
    public static class LocationDetailsEntry extends Entry {
        final String label, uuid, nickName;
        final double lat, lon;
        /**
         * Only 0 takes the save path; any other value opens the forecast in onAction and gets the
         * more-conditions button id.
         */
        final int action;

        public LocationDetailsEntry(String label, String uuid, String nickName, double lat, double lon, int action) {
            this.label = label;
            this.uuid = uuid;
            this.nickName = nickName;
            this.lat = lat;
            this.lon = lon;
            this.action = action;
        }
    }

    public static class AlertEntry extends Entry {
        /**
         * validUntil and text may be null; each null part is left out of the row.
         */
        final String type, validUntil, text;

        public AlertEntry(String type, String validUntil, String text) {
            this.type = type;
            this.validUntil = validUntil;
            this.text = text;
        }
    }

    /**
     * Held only on this instance, not in the arguments, so a dialog that the system recreates
     * starts with no listeners.
     */
    private final List<LocationsConditionsDialogStateListener> listeners = new ArrayList<>();

    public static LocationConditionsDialog newInstance(String title, String subTitle, ArrayList<Entry> entries) {
        LocationConditionsDialog dialog = new LocationConditionsDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("subTitle", subTitle);
        // Stored as a Serializable ArrayList; onCreateView reads it back under the same key.
        args.putSerializable("entries", entries);
        dialog.setArguments(args);
        return dialog;
    }

    public void addStateListener(LocationsConditionsDialogStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_location_conditions, container, false);
        Bundle args = requireArguments();
        ((TextView) view.findViewById(R.id.tv_conditionsTitle)).setText(args.getString("title"));
        TextView subTitle = view.findViewById(R.id.tv_conditionsSubtitle);
        subTitle.setText(args.getString("subTitle"));
        // Only a null subtitle hides the row; an empty string still leaves it visible.
        subTitle.setVisibility(args.getString("subTitle") == null ? View.GONE : View.VISIBLE);
        LinearLayout list = view.findViewById(R.id.ll_conditionsEntries);
        // Any entry that is not an AlertEntry is cast to LocationDetailsEntry.
        for (Object each : (ArrayList<?>) args.getSerializable("entries")) {
            if (each instanceof AlertEntry) {
                AlertEntry alert = (AlertEntry) each;
                TextView text = new TextView(getContext());
                // For example, type "Flood Warning", validUntil "Until 6 PM" and text null give
                // "Flood Warning\nUntil 6 PM".
                text.setText(alert.type + (alert.validUntil != null ? "\n" + alert.validUntil : "") + (alert.text != null ? "\n" + alert.text : ""));
                text.setPadding(0, 8, 0, 8);
                list.addView(text);
            } else {
                final LocationDetailsEntry entry = (LocationDetailsEntry) each;
                Button button = new Button(getContext());
                // The id depends only on the action, so a save button and a more-conditions button
                // can be told apart.
                button.setId(entry.action == 0 ? R.id.btn_conditionsSave : R.id.btn_conditionsMore);
                button.setText(entry.label);
                // The final entry is captured by the lambda, so each button acts on its own entry.
                button.setOnClickListener(v -> onAction(entry));
                list.addView(button);
            }
        }
        return view;
    }

    private void onAction(LocationDetailsEntry entry) {
        if (entry.action == 0) {
            BSFavoriteLocationModel location = new BSFavoriteLocationModel(entry.lat, entry.lon);
            location.setNickName(entry.nickName);
            // The new favorite gets a fresh random uuid instead of the entry's uuid.
            location.setUuidToRandomDefault();
            BSFavLocManager.getInstance().addLocation(location);
        } else {
            // When no saved place has this uuid, the selection stays unchanged, but the forecast
            // screen still opens.
            BSLocationModel location = BSFavLocManager.getInstance().getLocationForId(entry.uuid);
            if (location != null) {
                BSActiveLocationManager.getInstance().setSelectedLocation(location);
            }
            // BOTH is passed as the moduleType extra for the forecast screen.
            startActivity(new Intent(getActivity(), BSForecastActivity.class).putExtra("moduleType", BSForecastActivity.AllowedModuleType.BOTH));
        }
        // Both paths end here, and the dismissal reaches the listeners through onDismiss.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Listeners run before super.onDismiss, so they are told while the dialog is still being
        // dismissed.
        for (LocationsConditionsDialogStateListener listener : listeners) {
            listener.dialogWillDismiss();
        }
        super.onDismiss(dialog);
    }
}
