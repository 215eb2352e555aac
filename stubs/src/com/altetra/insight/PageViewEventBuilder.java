/*
 * Stand-in for the Altetra Insight page view event builder: the event is a map of the location and
 * the custom parameters.
 */
package com.altetra.insight;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageViewEventBuilder {

    private final Map<String, String> event = new LinkedHashMap<>();

    public PageViewEventBuilder setLocation(String location) {
        event.put("location", location);
        return this;
    }

    public PageViewEventBuilder setCustomParameter(String key, String value) {
        event.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return event;
    }
}
