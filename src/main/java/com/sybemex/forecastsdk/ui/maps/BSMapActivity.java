/*
 * Builds a status text and a map container in code, registers as StartupManager's delegate and
 * starts startup. On completion it hides the status and puts a tablet or phone map fragment in the
 * container, chosen by the tablet_mode resource. When the fragment manager's state is saved, that
 * step waits for onPostResume.
 */
package com.sybemex.forecastsdk.ui.maps;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.StartupManager;
import com.sybemex.forecastsdk.controllers.StartupManagerDelegate;

/** The radar map screen. It runs the SDK's startup first, as the SDK's first screen, then shows the phone or tablet map. */
public class BSMapActivity extends AppCompatActivity implements StartupManagerDelegate {

    private TextView status;
    private int mapContainerId;
    private boolean startupPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Radar");
        FrameLayout root = new FrameLayout(this);
        FrameLayout mapContainer = new FrameLayout(this);
        // The container uses a fixed resource id, which is also the id the map fragment is looked
        // up and replaced by.
        mapContainerId = R.id.bs_map_container;
        mapContainer.setId(mapContainerId);
        status = new TextView(this);
        status.setText("Starting");
        root.addView(status);
        root.addView(mapContainer);
        setContentView(root);
        StartupManager.getInstance().delegate = this;
        StartupManager.getInstance().beginStartup(this);
    }

    @Override public void noInternetFound() { runOnUiThread(() -> status.setText("No internet connection")); }

    @Override
    public void startupComplete() {
        runOnUiThread(() -> {
            // A commit after the state is saved would throw, so the work is flagged and redone
            // from onPostResume instead.
            if (!isFinishing() && getSupportFragmentManager().isStateSaved()) {
                startupPending = true;
                return;
            }
            // Nothing is added to a finishing screen or to a container that already holds a map,
            // so repeated completions add only one map.
            if (isFinishing()
                    || getSupportFragmentManager().findFragmentById(mapContainerId) != null) {
                return;
            }
            status.setVisibility(View.GONE);
            // tablet_mode is a boolean resource, so its value can differ between device
            // configurations.
            AdvancedMapFragment map = getResources().getBoolean(R.bool.tablet_mode) ? new BSMapFragment_Tablet() : new BSMapFragment_Phone();
            getSupportFragmentManager().beginTransaction().replace(mapContainerId, map).commit();
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (startupPending) {
            // The flag is cleared before the retry, which can set it again if the state is still
            // saved.
            startupPending = false;
            startupComplete();
        }
    }
}
