/*
 * Shows the alerts service's notices as a list of text rows with a count above them. onCreate
 * makes the activity the StartupManager delegate and starts startup. When startup completes, the
 * notices are fetched through ServerApi. Both the reply and any failure are posted to the UI
 * thread before any view is touched. Without internet, only the status line changes.
 */
package com.sybemex.forecastsdk.ui.baronalerts;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.ServerApi;
import com.sybemex.forecastsdk.controllers.StartupManager;
import com.sybemex.forecastsdk.controllers.StartupManagerDelegate;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The alerts inbox: the notices the alerts service sent for the device's locations. It runs the SDK's startup first, as the SDK's first screen. */
public class BSAlertsInboxActivity extends AppCompatActivity implements StartupManagerDelegate {

    private TextView status;
    private ListView noticesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Alerts");
        setContentView(R.layout.activity_bsalertsinbox);
        status = findViewById(R.id.tv_inboxStatus);
        noticesView = findViewById(R.id.lv_inbox);
        // The delegate must be set before beginStartup so that either callback reaches this
        // screen; it is a single field, so a screen that sets it later replaces this one.
        StartupManager.getInstance().delegate = this;
        StartupManager.getInstance().beginStartup(this);
    }

    @Override public void noInternetFound() { runOnUiThread(() -> status.setText("No internet connection")); }

    @Override
    public void startupComplete() {
        ServerApi.getInstance().retrieveAlerts(new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                runOnUiThread(() -> show(json.optJSONArray("notices")));
            }

            @Override
            public void onFailure(Throwable error) {
                runOnUiThread(() -> status.setText("Alerts not available"));
            }
        });
    }

    private void show(JSONArray notices) {
        List<String> rows = new ArrayList<>();
        // A missing "notices" array gives null, which the loop condition treats as empty, so the
        // status reads "No alerts".
        for (int i = 0; notices != null && i < notices.length(); i++) {
            JSONObject notice = notices.optJSONObject(i);
            // Each row has three lines: title, then label and expiry, then text; optString gives
            // an empty string for a missing key, so a partial notice still makes a row.
            rows.add(notice.optString("title") + "\n" + notice.optString("label") + ", until " + notice.optString("expires")
                    + "\n" + notice.optString("text"));
        }
        // The count wording is chosen by size: 0 gives "No alerts", 1 gives "1 alert" and 3 gives
        // "3 alerts".
        status.setText(rows.isEmpty() ? "No alerts" : rows.size() == 1 ? "1 alert" : rows.size() + " alerts");
        noticesView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
