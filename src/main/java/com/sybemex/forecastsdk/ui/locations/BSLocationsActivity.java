/*
 * Lists the saved locations from BSFavLocManager as single-choice rows, and the buttons act on the
 * checked row. refresh reloads the rows and the locations field together, on each resume and after
 * each move or delete, so row positions match indexes into locations. chosen() maps the checked
 * row back to a location and returns null when none is checked.
 */
package com.sybemex.forecastsdk.ui.locations;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.locations.addLocation.BSAddLocationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved locations, in their order. A tapped row is chosen: Show selects it and returns
 * RESULT_OK, Edit opens it in the add-location screen, Up moves it one place up, Delete deletes it
 * (on the alerts service too); Add opens the add-location screen.
 */
public class BSLocationsActivity extends AppCompatActivity {

    private ListView listView;
    /**
     * Holds the list last read from BSFavLocManager; row i shows locations.get(i).
     */
    private List<BSLocationModel> locations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Locations");
        setContentView(R.layout.activity_bslocations);
        listView = findViewById(R.id.lv_locations);
        findViewById(R.id.btn_addLocation).setOnClickListener(v -> startActivity(new Intent(this, BSAddLocationActivity.class)));
        findViewById(R.id.btn_showLocation).setOnClickListener(v -> {
            // Show, Edit and Delete do nothing when no row is checked.
            BSLocationModel chosen = chosen();
            if (chosen != null) {
                BSActiveLocationManager.getInstance().setSelectedLocation(chosen);
                // RESULT_OK tells the calling screen that a location was selected before this one
                // finishes.
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btn_editLocation).setOnClickListener(v -> {
            BSLocationModel chosen = chosen();
            if (chosen != null) {
                // The location's uuid is passed as the "uuid" extra, which puts the add-location
                // screen into editing that location.
                startActivity(new Intent(this, BSAddLocationActivity.class).putExtra("uuid", chosen.getUuid()));
            }
        });
        findViewById(R.id.btn_moveUp).setOnClickListener(v -> {
            int position = listView.getCheckedItemPosition();
            // Row 0 cannot move up, and the size check rejects a stale position; for example,
            // checked row 2 moves to place 1.
            if (position > 0 && position < locations.size()) {
                BSFavLocManager.getInstance().moveLocation(position, position - 1);
                refresh();
                // refresh clears the choices, so the moved row is checked again at its new place
                // and further taps keep moving it up.
                listView.setItemChecked(position - 1, true);
            }
        });
        findViewById(R.id.btn_deleteLocation).setOnClickListener(v -> {
            BSLocationModel chosen = chosen();
            if (chosen != null) {
                // refresh runs on both success and failure, so the list always shows what the
                // manager now holds.
                BSFavLocManager.getInstance().deleteLocation(chosen, true, new CompletionHandler() {
                    @Override public void onSuccess() { refresh(); }
                    @Override public void onFailure(Throwable e) { refresh(); }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume shows locations added or edited in the add-location screen.
        refresh();
    }

    private BSLocationModel chosen() {
        int position = listView.getCheckedItemPosition();
        // With nothing checked, getCheckedItemPosition gives -1, which maps to null.
        return position >= 0 && position < locations.size() ? locations.get(position) : null;
    }

    private void refresh() {
        locations = BSFavLocManager.getInstance().getLocations();
        List<String> names = new ArrayList<>();
        for (BSLocationModel location : locations) {
            names.add(location.getNickName() == null || location.getNickName().isEmpty() ? location.getActualName() : location.getNickName());
        }
        // Choices are cleared before the new adapter is set, so no stale row stays checked.
        listView.clearChoices();
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
    }
}
