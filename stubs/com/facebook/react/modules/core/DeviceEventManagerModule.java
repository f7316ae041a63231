// Stand-in for React Native's DeviceEventManagerModule: events sent to JS are logged and kept in EVENTS.
package com.facebook.react.modules.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceEventManagerModule {
    private static final String TAG = "RCTDeviceEventEmitter";

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }

    /** An event sent to JS: its name and payload. */
    public static class Event {
        public final String name;
        public final Object data;

        Event(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    /** Every event emitted so far, in order. */
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    public static final RCTDeviceEventEmitter EMITTER = (eventName, data) -> {
        Event event = new Event(eventName, data);
        Log.i(TAG, "emit " + event);
        EVENTS.add(event);
    };
}
