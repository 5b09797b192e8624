package com.sybemex.forecastsdk.ui.baronalerts;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** The alerts inbox; the forecast issues list the alerts in it. */
public class BSAlertsInboxActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Alerts");
        setContentView(new TextView(this));
    }
}
