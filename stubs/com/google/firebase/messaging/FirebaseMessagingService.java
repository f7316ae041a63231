// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Messaging): the push host's service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// A run delivers a push by calling a(new x(data)) on the created service (onMessageReceived).
// No fields or member types: app subclasses import one-letter names this would hide.
public class FirebaseMessagingService extends Service {
    public void a(x remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
