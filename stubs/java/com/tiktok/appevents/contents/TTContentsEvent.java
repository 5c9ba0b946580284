// Stand-in for the TikTok Business SDK's TTContentsEvent: an event with currency, value and contents.
package com.tiktok.appevents.contents;

import com.tiktok.appevents.base.TTBaseEvent;

import java.util.Map;

public class TTContentsEvent extends TTBaseEvent {

    protected TTContentsEvent(String eventName, Map<String, Object> properties) {
        super(eventName, properties);
    }

    public static class Builder extends TTBaseEvent.Builder {

        protected Builder(String eventName) {
            super(eventName);
        }

        public Builder setCurrency(TTContentsEventConstants.Currency currency) {
            properties.put("currency", currency.name());
            return this;
        }

        public Builder setValue(double value) {
            properties.put("value", value);
            return this;
        }

        public Builder setContents(TTContentParams... contents) {
            // Kept as one joined string, where the TikTok SDK keeps a JSON array of content
            // objects.
            properties.put("contents", java.util.Arrays.toString(contents));
            return this;
        }

        public Builder setContentType(String type) {
            properties.put("content_type", type);
            return this;
        }

        @Override
        public TTContentsEvent build() {
            return new TTContentsEvent(eventName, properties);
        }
    }
}
