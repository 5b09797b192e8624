package com.sybemex.forecastsdk.ui.maps;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** The radar map screen; the forecast issues put the map in it. */
public class BSMapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Radar");
        setContentView(new TextView(this));
    }
}
