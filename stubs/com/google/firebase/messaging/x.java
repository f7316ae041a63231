// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Messaging), shrunk name x: a push and its data map.
package com.google.firebase.messaging;

import java.util.Map;

public class x {
    private final Map<String, String> data;

    public x(Map<String, String> data) {
        this.data = data;
    }

    /** getData */
    public Map<String, String> j() {
        return data;
    }
}
