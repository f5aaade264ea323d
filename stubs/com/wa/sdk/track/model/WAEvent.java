// Stand-in for the WA SDK's tracking event: logs what it tracks.
package com.wa.sdk.track.model;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class WAEvent {
    private final String name;
    private final Map<String, Object> values;

    private WAEvent(String name, Map<String, Object> values) {
        this.name = name;
        this.values = values;
    }

    public void track(Context context) {
        Log.d("WA", "track " + name + " " + values);
    }

    public static class Builder {
        private String name;
        private Map<String, Object> values;

        public Builder setChannelEventValues(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
            return this;
        }

        public WAEvent build() {
            return new WAEvent(name, values);
        }
    }
}
