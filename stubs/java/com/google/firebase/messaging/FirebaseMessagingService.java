/*
 * Stand-in for firebase-messaging's FirebaseMessagingService (not served): push is a service that
 * is not here, so nothing ever delivers a message or a token to it. A plain bound-less service
 * with the two callbacks the program overrides.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each received push message; never called here. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when a new registration token is issued; never called here. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
