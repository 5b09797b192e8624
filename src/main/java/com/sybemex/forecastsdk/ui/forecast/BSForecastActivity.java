/*
 * Builds its layout in code: a status text, the forecast container and, drawn over both, the alert
 * container. The activity registers as StartupManager's delegate and starts startup. On completion
 * it hides the status and puts a BSForecastFragment in the forecast container. When the fragment
 * manager's state is saved, that step is deferred to onPostResume. The forecast's map button opens
 * BSMapActivity.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.StartupManager;
import com.sybemex.forecastsdk.controllers.StartupManagerDelegate;
import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.ui.maps.BSMapActivity;

/**
 * The forecast screen. It runs the SDK's startup, as the SDK's first screen, and then shows the
 * forecast pager over the saved locations; an alert's text opens over it in alertContainer.
 */
public class BSForecastActivity extends AppCompatActivity implements StartupManagerDelegate, BSLocationDelegate {

    public enum AllowedModuleType {FORECAST, ALERTS, BOTH}

    private TextView status;
    private int forecastContainerId;
    private boolean startupPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Forecast");
        FrameLayout root = new FrameLayout(this);
        FrameLayout forecastContainer = new FrameLayout(this);
        // generateViewId gives a fresh id, which is then used both to look up and to replace the
        // forecast fragment.
        forecastContainerId = View.generateViewId();
        forecastContainer.setId(forecastContainerId);
        FrameLayout alertContainer = new FrameLayout(this);
        alertContainer.setId(R.id.alertContainer);
        status = new TextView(this);
        status.setText("Starting");
        root.addView(status);
        root.addView(forecastContainer);
        // A FrameLayout draws later children over earlier ones, so the alert container covers the
        // forecast.
        root.addView(alertContainer);
        setContentView(root);
        StartupManager.getInstance().delegate = this;
        StartupManager.getInstance().beginStartup(this);
    }

    @Override public void noInternetFound() { runOnUiThread(() -> status.setText("No internet connection")); }

    @Override
    public void startupComplete() {
        runOnUiThread(() -> {
            // Committing a transaction after the state is saved would throw, so the work is
            // flagged and redone from onPostResume.
            if (!isFinishing() && getSupportFragmentManager().isStateSaved()) {
                startupPending = true;
                return;
            }
            // A finishing screen gets nothing, and an occupied container is left alone, so
            // repeated completions add the forecast only once.
            if (isFinishing()
                    || getSupportFragmentManager().findFragmentById(forecastContainerId) != null) {
                return;
            }
            status.setVisibility(View.GONE);
            BSForecastFragment forecast = BSForecastFragment.newInstance();
            // The fragment reports its map button to this activity through the delegate.
            forecast.setDelegate(this);
            getSupportFragmentManager().beginTransaction().replace(forecastContainerId, forecast).commit();
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume runs once the state is no longer saved; the flag is cleared before the
        // retry so that the retried call can set it again if needed.
        if (startupPending) {
            startupPending = false;
            startupComplete();
        }
    }

    @Override
    public void radarViewMapButtonPressed() {
        startActivity(new Intent(this, BSMapActivity.class));
    }
}
