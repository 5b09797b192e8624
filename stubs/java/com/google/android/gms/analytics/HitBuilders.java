// Stand-in for Google Analytics v4's hit builders (not served): each builds a map of its fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {
        final Map<String, String> hit = new HashMap<>();

        @SuppressWarnings("unchecked")
        T set(String key, String value) {
            hit.put(key, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String value) {
            // Keys here lack the leading "&" of Google Analytics v4 hit parameters (there "&cd1",
            // "&t", "&ec"), so the built map differs from the real one.
            return set("cd" + index, value);
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("el", label);
        }
    }

    public static class SocialBuilder extends HitBuilder<SocialBuilder> {
        public SocialBuilder() {
            set("t", "social");
        }

        public SocialBuilder setNetwork(String network) {
            return set("sn", network);
        }

        public SocialBuilder setAction(String action) {
            return set("sa", action);
        }

        public SocialBuilder setTarget(String target) {
            return set("st", target);
        }
    }
}
