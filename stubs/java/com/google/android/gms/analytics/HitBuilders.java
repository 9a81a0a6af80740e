package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics: builds a hit's type and fields.
 */
public class HitBuilders {
    public static class EventBuilder {
        /**
         * Field keys are plain names here, unlike the library's builders, which use Measurement
         * Protocol keys.
         */
        private final Map<String, String> fields = new HashMap<>(Map.of("type", "event"));

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            fields.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            return Map.of("type", "screenview");
        }
    }
}
