package com.calvabex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvabex.utils.Weather;

/**
 * The weather widget's tap (the intent of Weather.getIntentOnWidgetClick): "nativeWeather" opens
 * the native weather page, any other url its web page.
 */
public class OnClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra("url");
        if ("nativeWeather".equals(url)) {
            Weather.showWeatherDetailPage(context, "");
        } else {
            Weather.openWebKit(context, url, "");
        }
    }
}
