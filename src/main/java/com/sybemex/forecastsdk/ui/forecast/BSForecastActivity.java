package com.sybemex.forecastsdk.ui.forecast;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sybemex.forecastsdk.controllers.StartupManager;
import com.sybemex.forecastsdk.controllers.StartupManagerDelegate;

/** The forecast screen; the forecast issues put the forecast pager in it. It runs the SDK's startup first, as the SDK's first screen. */
public class BSForecastActivity extends AppCompatActivity implements StartupManagerDelegate {

    public enum AllowedModuleType {FORECAST, ALERTS, BOTH}

    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Forecast");
        status = new TextView(this);
        status.setText("Starting");
        setContentView(status);
        StartupManager.getInstance().delegate = this;
        StartupManager.getInstance().beginStartup(this);
    }

    @Override public void initComplete() { }
    @Override public void loadComplete() { }
    @Override public void checkInternetComplete() { }
    @Override public void weatherFetchComplete() { }
    @Override public void noInternetFound() { status.setText("No internet connection"); }
    @Override public void fmComplete() { }
    @Override public void registerComplete() { }
    @Override public void enableAlertsComplete() { }
    @Override public void fetchSubscriptionsComplete() { }
    @Override public void mergeLocationsComplete() { }
    @Override public void startupComplete() { status.setText("Ready"); }
}
