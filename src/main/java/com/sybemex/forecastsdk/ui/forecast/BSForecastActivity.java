package com.sybemex.forecastsdk.ui.forecast;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** The forecast screen; the forecast issues put the forecast pager in it. */
public class BSForecastActivity extends AppCompatActivity {

    public enum AllowedModuleType {FORECAST, ALERTS, BOTH}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Forecast");
        setContentView(new TextView(this));
    }
}
