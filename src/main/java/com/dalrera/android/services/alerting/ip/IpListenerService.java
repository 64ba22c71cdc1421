package com.dalrera.android.services.alerting.ip;

import app.alerting.AlertingServices;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener for push notification events, forwarded to the push handler
 */
public final class IpListenerService extends FirebaseMessagingService {

    private static final Logger LOGGER = LoggerFactory.getLogger(IpListenerService.class);

    /**
     * Triggered when a push message is received.
     *
     * @param remoteMessage the object of a push message received from FCM
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Push handler exceptions are swallowed so that a failing handler never propagates out of
        // the messaging service callback.
        if (remoteMessage != null) {
            try {
                AlertingServices.get().getPushHandler().handleRemoteMessage(remoteMessage);
            } catch (Exception e) {
                // errors of the push handler are ignored
            }
        }
    }

    /**
     * Triggered when a new token is generated
     *
     * @param token the new token
     */
    @Override
    public void onNewToken(String token) {
        if (token != null) {
            try {
                AlertingServices.get().getPushHandler().onTokenRefreshed(token);
            } catch (Exception e) {
                // errors of the push handler are ignored
            }
        }
    }
}
