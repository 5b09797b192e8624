package com.sybemex.forecastsdk.ui.forecast;

import java.util.ArrayList;
import java.util.List;

/** The scroll offset shared by all forecast pages, so that they scroll together. */
public final class BSScrollManager {

    private static BSScrollManager instance;
    private final List<BSScrollListener> listeners = new ArrayList<>();
    private float scrollYOffset;

    public static synchronized BSScrollManager getInstance() {
        if (instance == null) {
            instance = new BSScrollManager();
        }
        return instance;
    }

    public float getScrollYOffset() {
        return scrollYOffset;
    }

    /** Keeps the offset and tells every listener but none twice. */
    public void setScrollYOffset(float offset) {
        scrollYOffset = offset;
        for (BSScrollListener listener : new ArrayList<>(listeners)) {
            listener.scrollValueChanged(offset);
        }
    }

    public void addScrollListener(BSScrollListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeScrollListener(BSScrollListener listener) {
        listeners.remove(listener);
    }
}
