/*
 * Stand-in for Google Analytics' HitBuilders: builders that make the parameter map of one hit
 * ("&t" hit type; "&ec"/"&ea"/"&el"/"&ev" for events; "&utc"/"&utv"/"&utl"/"&utt" for timings).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** Common part of the builders: the parameters set so far. */
    protected static class HitBuilder<T extends HitBuilder> {

        private final Map<String, String> params = new HashMap<>();

        @SuppressWarnings("unchecked")
        protected final T set(String name, String value) {
            if (value == null) {
                params.remove(name);
            } else {
                params.put(name, value);
            }
            return (T) this;
        }

        /** The hit's parameters. */
        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    /** A screen view hit. */
    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    /** An event hit: category, action, label and value. */
    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }

    /** A user timing hit: category, variable, label and the time in milliseconds. */
    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() {
            set("&t", "timing");
        }

        public TimingBuilder setCategory(String category) {
            return set("&utc", category);
        }

        public TimingBuilder setVariable(String variable) {
            return set("&utv", variable);
        }

        public TimingBuilder setLabel(String label) {
            return set("&utl", label);
        }

        public TimingBuilder setValue(long value) {
            return set("&utt", Long.toString(value));
        }
    }
}
