// Stand-in for the TikTok Business SDK's TTBaseEvent: an event name with its properties.
package com.tiktok.appevents.base;

import java.util.Map;
import java.util.TreeMap;

public class TTBaseEvent {
    protected final String eventName;
    protected final Map<String, Object> properties;

    protected TTBaseEvent(String eventName, Map<String, Object> properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    public static Builder newBuilder(String eventName) {
        return new Builder(eventName);
    }

    @Override
    public String toString() {
        return eventName + " " + properties;
    }

    public static class Builder {
        protected final String eventName;
        protected final Map<String, Object> properties = new TreeMap<>();

        protected Builder(String eventName) {
            this.eventName = eventName;
        }

        public Builder addProperty(String key, Object value) {
            properties.put(key, value);
            return this;
        }

        public TTBaseEvent build() {
            return new TTBaseEvent(eventName, properties);
        }
    }
}
