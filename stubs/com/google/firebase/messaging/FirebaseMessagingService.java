// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Messaging): the push host's service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// A run delivers a push by calling onMessageReceived(new RemoteMessage(data)) on the created service.
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
