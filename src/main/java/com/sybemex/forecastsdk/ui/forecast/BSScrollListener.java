package com.sybemex.forecastsdk.ui.forecast;

/** Told when the scroll offset shared by the forecast pages changes. */
public interface BSScrollListener {
    void scrollValueChanged(float offset);
}
