package com.sybemex.forecastsdk.ui.forecast;

/** Told which tab a tapped card belongs to (2 = hourly, 3 = daily). */
interface TabLayoutAction {
    void tapForTabLayout(int tab);
}
