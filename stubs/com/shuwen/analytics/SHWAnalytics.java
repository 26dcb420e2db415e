/*
 * Stand-in for the analytics service: it keeps each recorded event, in order, instead of sending it.
 */
package com.shuwen.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SHWAnalytics {

    public static class Event {
        public final String name;
        public final Map<String, String> values;

        Event(String name, Map<String, String> values) {
            this.name = name;
            this.values = values;
        }
    }

    private static final List<Event> sEvents = new ArrayList<>();

    public static synchronized void recordEvent(String name, Map<String, String> values) {
        sEvents.add(new Event(name, new HashMap<>(values)));
    }

    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(sEvents);
    }
}
