/*
 * Wires the layout's fields, lists and switch to a BSAddLocationController, which holds the
 * location being added or edited and the search results. onCreate points the controller at this
 * activity, passes the optional uuid and fills the alert-type list. Search replies are parsed into
 * placemarks and handed to the controller, and a tapped result becomes the selected place. The
 * controller reads the switch, the alert types and the name field back through the delegate
 * methods. Saving, going back and stopping the screen all go through the controller.
 */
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
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSSubscription;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The add-location screen: finds places by name or ZIP on the place search, and saves the chosen
 * one through BSAddLocationController (with alerts on, registered on the alerts service, with the
 * alert types switched on). Extra "uuid" edits a saved location instead; a type switched on a
 * place registered for alerts is sent at once.
 */
public class BSAddLocationActivity extends AppCompatActivity implements BSAddLocationController.BSAddLocationControllerDelegate {

    /**
     * The controller is created with the activity and kept for the activity's whole life.
     */
    private final BSAddLocationController controller = new BSAddLocationController();
    private EditText searchField, nameField;
    private TextView statusView, selectedView;
    private ListView resultsView, alertTypesView;
    private Switch alertsSwitch;
    /**
     * The map shown in the alert-type list; a tap changes a type's subscribed flag in place, and
     * getSubscriptions hands this same map to the controller.
     */
    private HashMap<String, BSSubscription> subscriptions;
    /**
     * Type codes in row order, so row i belongs to codes.get(i).
     */
    private final List<String> codes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the title follows the extra here; the uuid itself goes to the controller below.
        setTitle(getIntent().hasExtra("uuid") ? "Edit location" : "Add location");
        setContentView(R.layout.activity_bsaddlocation);
        searchField = findViewById(R.id.et_searchLocation);
        nameField = findViewById(R.id.et_locationName);
        statusView = findViewById(R.id.tv_searchStatus);
        selectedView = findViewById(R.id.tv_selectedPlace);
        resultsView = findViewById(R.id.lv_searchResults);
        alertsSwitch = findViewById(R.id.sw_locationAlerts);
        alertTypesView = findViewById(R.id.lv_alertTypes);
        // The delegate is set before viewCreated and viewResumed, so any callback made during them
        // reaches this activity.
        controller.delegate = this;
        controller.viewCreated(this);
        controller.viewResumed(getIntent().getStringExtra("uuid"));
        // This runs after viewResumed has received the uuid; a location the controller does not
        // call new is treated as saved.
        showAlertTypes(controller.getLocation(), !controller.isNewLocation());

        // The search text is trimmed, so a query of only spaces counts as empty.
        findViewById(R.id.btn_searchLocation).setOnClickListener(v -> search(searchField.getText().toString().trim()));
        resultsView.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped position indexes the controller's last search results, which showResults
            // set together with the row names.
            controller.updateLocationForSelectedPosition(position);
            controller.toggleLocationEdited(true);
            selectedView.setText(controller.getSelectedPlacemarkName());
        });
        alertsSwitch.setOnCheckedChangeListener((button, checked) -> controller.toggleAlertsForLocation(checked));
        // The screen finishes only on success; a failure keeps it open and shows the error.
        findViewById(R.id.btn_saveLocation).setOnClickListener(v -> controller.updateLocationForInput(new CompletionHandler() {
            @Override public void onSuccess() { finish(); }
            @Override public void onFailure(Throwable e) { statusView.setText("Not saved: " + e.getMessage()); }
        }));
    }

    /**
     * The alert types, a switch each, by name: a saved place's own (or, when it has none yet, every
     * type on, as the alerts service holds a place until its types are set), a new place's all on.
     */
    private void showAlertTypes(BSLocationModel place, boolean saved) {
        // A saved place with its own types keeps them; otherwise the manager's subscription map is
        // used, and a saved place then has that map set on it below.
        subscriptions = saved && !place.getSubscriptionMap().isEmpty() ? place.getSubscriptionMap()
                : BSAlertSubscriptionManager.getInstance().getSubscriptionMap();
        if (saved) {
            place.setSubscriptionMap(subscriptions);
            // The switch starts in the place's registration state; this setChecked runs before the
            // switch's change listener is attached in onCreate, so it does not call
            // toggleAlertsForLocation.
            alertsSwitch.setChecked(place.isRegisteredOnServer());
            selectedView.setText(place.getActualName());
        }
        codes.addAll(subscriptions.keySet());
        // Rows are sorted by type name, and codes keeps the same order so that positions line up.
        codes.sort(Comparator.comparing(code -> subscriptions.get(code).name));
        List<String> names = new ArrayList<>();
        for (String code : codes) {
            names.add(subscriptions.get(code).name);
        }
        alertTypesView.setAdapter(new ArrayAdapter<>(this, R.layout.rowview_alerttype, names));
        for (int i = 0; i < codes.size(); i++) {
            // Each row's check mark follows its type's subscribed flag.
            alertTypesView.setItemChecked(i, subscriptions.get(codes.get(i)).subscribed);
        }
        alertTypesView.setOnItemClickListener((parent, view, position, id) -> {
            // The list updates a row's check state before calling this listener, so isItemChecked
            // gives the new state.
            boolean on = alertTypesView.isItemChecked(position);
            subscriptions.get(codes.get(position)).subscribed = on;
            // The change is sent at once only for a saved place that is already registered;
            // otherwise the flag stays in the map until the controller reads it through
            // getSubscriptions.
            if (saved && place.isRegisteredOnServer()) {
                controller.updateLocationSubscription(codes.get(position), on, new CompletionHandler() {
                    @Override public void onSuccess() { statusView.setText("Alert types saved"); }
                    @Override public void onFailure(Throwable e) { statusView.setText("Not saved: " + e.getMessage()); }
                });
            }
        });
    }

    private void search(String text) {
        // An empty query clears the results without calling the server.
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
                // A reply without geocode.data counts as no places found.
                if (geocode != null && geocode.optJSONArray("data") != null) {
                    found = new PlacemarkParser().parse(geocode.optJSONArray("data"));
                }
                showResults(found);
            }

            @Override
            public void onFailure(Throwable e) {
                // A failure first clears the results, whose "No places found" status is then
                // replaced by the error.
                showResults(new PlacemarkArray());
                statusView.setText("Search failed: " + e.getMessage());
            }
        });
    }

    private void showResults(PlacemarkArray found) {
        // The controller gets the results before the names are read from it, so row positions
        // match its list.
        controller.setSearchResults(found);
        List<String> names = controller.getPlacemarkNames();
        // For example, three places show "3 found".
        statusView.setText(names.isEmpty() ? "No places found" : names.size() + " found");
        resultsView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes true when the screen is only stopping and not finishing, such as when it goes to
        // the background.
        controller.viewStopped(!isFinishing());
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the controller, and the screen finishes only when the
        // controller's handler reports success; otherwise the failure is shown.
        controller.handleBack(this, new CompletionHandler() {
            @Override public void onSuccess() { finish(); }
            @Override public void onFailure(Throwable e) { statusView.setText("Not deleted: " + e.getMessage()); }
        });
    }

    @Override
    public Boolean getAlertsSwitchState() {
        return alertsSwitch.isChecked();
    }

    @Override
    public HashMap<String, BSSubscription> getSubscriptions() {
        return subscriptions;
    }

    @Override
    public String getNameFieldText() {
        // The name is trimmed, so a name of only spaces reads as empty.
        return nameField.getText().toString().trim();
    }

    @Override
    public void locationUpdateWithName(String name) {
        selectedView.setText(name);
    }
}
