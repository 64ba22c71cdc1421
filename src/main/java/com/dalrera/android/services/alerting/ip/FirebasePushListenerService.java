/*
 * Receives Firebase Cloud Messaging callbacks and passes them to the alerting push handler
 * obtained from AlertingServices. Each incoming message is first converted into the
 * provider-neutral XmsPushDataService.RemoteMessage. A new token is passed on tagged with the
 * FIREBASE provider. Exceptions thrown along either path are caught inside the callback.
 */
package com.dalrera.android.services.alerting.ip;

import android.support.annotation.NonNull;

import app.alerting.AlertingServices;

import com.dalrera.android.services.platform.model.PushProvider;
import com.dalrera.android.services.platform.interfaces.XmsPushDataService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Firebase Push listener service intends to manage firebase push notifications events
 */
public final class FirebasePushListenerService extends FirebaseMessagingService {

    private static final Logger logger = LoggerFactory.getLogger(FirebasePushListenerService.class);

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        try {
            // Conversion runs on the thread that delivered the callback. A null conversion result
            // means the message never reaches handleRemoteMessage.
            XmsPushDataService.RemoteMessage xmsMessage = AlertingServices.get().getPushHandler().getMessageConverter().fromFirebase(remoteMessage);
            if (xmsMessage != null) {
                AlertingServices.get().getPushHandler().handleRemoteMessage(xmsMessage);
            }
        } catch (Exception e) {
        }
    }

    // Receives the new Firebase push token
    @Override
    public void onNewToken(@NonNull final String token) {
        try {
            AlertingServices.get().getPushHandler().updatePushToken(PushProvider.FIREBASE, token);
        } catch (Exception e) {
        }
    }
}
