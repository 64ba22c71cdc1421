/*
 * Stand-in for Huawei push's HmsMessageService (not served): push is a service that is not here,
 * so nothing ever delivers a message or a token to it. Only the callbacks the program overrides.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
