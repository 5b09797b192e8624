package com.sybemex.forecastsdk.ui.locations.addLocation;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Parsers.Miscellaneous.PlacemarkParser;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSAlertSubscriptionManager;
import com.sybemex.forecastsdk.controllers.ServerApi;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSSubscription;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * The add-location screen: finds places by name or ZIP on the place search, and saves the chosen
 * one through BSAddLocationController (with alerts on, registered on the alerts service). Extra
 * "uuid" edits a saved location instead.
 */
public class BSAddLocationActivity extends AppCompatActivity implements BSAddLocationController.BSAddLocationControllerDelegate {

    private final BSAddLocationController controller = new BSAddLocationController();
    private EditText searchField, nameField;
    private TextView statusView, selectedView;
    private ListView resultsView;
    private Switch alertsSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Add location");
        setContentView(R.layout.activity_bsaddlocation);
        searchField = findViewById(R.id.et_searchLocation);
        nameField = findViewById(R.id.et_locationName);
        statusView = findViewById(R.id.tv_searchStatus);
        selectedView = findViewById(R.id.tv_selectedPlace);
        resultsView = findViewById(R.id.lv_searchResults);
        alertsSwitch = findViewById(R.id.sw_locationAlerts);
        controller.delegate = this;
        controller.viewCreated(this);
        controller.viewResumed(getIntent().getStringExtra("uuid"));

        findViewById(R.id.btn_searchLocation).setOnClickListener(v -> search(searchField.getText().toString().trim()));
        resultsView.setOnItemClickListener((parent, view, position, id) -> {
            controller.updateLocationForSelectedPosition(position);
            controller.toggleLocationEdited(true);
            selectedView.setText(controller.getSelectedPlacemarkName());
        });
        alertsSwitch.setOnCheckedChangeListener((button, checked) -> controller.toggleAlertsForLocation(checked));
        findViewById(R.id.btn_saveLocation).setOnClickListener(v -> controller.updateLocationForInput(new CompletionHandler() {
            @Override public void onSuccess() { finish(); }
            @Override public void onFailure(Throwable e) { statusView.setText("Not saved: " + e.getMessage()); }
        }));
    }

    private void search(String text) {
        if (text.isEmpty()) {
            showResults(new PlacemarkArray());
            return;
        }
        statusView.setText("Searching");
        ServerApi.getInstance().searchLocations(text, new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                PlacemarkArray found = new PlacemarkArray();
                JSONObject geocode = json.optJSONObject("geocode");
                if (geocode != null && geocode.optJSONArray("data") != null) {
                    found = new PlacemarkParser().parse(geocode.optJSONArray("data"));
                }
                showResults(found);
            }

            @Override
            public void onFailure(Throwable e) {
                showResults(new PlacemarkArray());
            }
        });
    }

    private void showResults(PlacemarkArray found) {
        controller.setSearchResults(found);
        List<String> names = controller.getPlacemarkNames();
        statusView.setText(names.isEmpty() ? "No places found" : names.size() + " found");
        resultsView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
    }

    @Override
    protected void onStop() {
        super.onStop();
        controller.viewStopped(!isFinishing());
    }

    @Override
    public void onBackPressed() {
        controller.handleBack(this, new CompletionHandler() {
            @Override public void onSuccess() { finish(); }
            @Override public void onFailure(Throwable e) { }
        });
    }

    @Override
    public Boolean getAlertsSwitchState() {
        return alertsSwitch.isChecked();
    }

    @Override
    public HashMap<String, BSSubscription> getSubscriptions() {
        return BSAlertSubscriptionManager.getInstance().getSubscriptionMap();
    }

    @Override
    public String getNameFieldText() {
        return nameField.getText().toString().trim();
    }

    @Override
    public void locationUpdateWithName(String name) {
        selectedView.setText(name);
    }
}
