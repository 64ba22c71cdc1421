/*
 * Passes Huawei push callbacks into the same alerting push handler the Firebase listener uses.
 * Tokens are forwarded at once, tagged as HMS. Each message is converted to the provider-neutral
 * XmsPushDataService.RemoteMessage and handled on the background executor from the
 * AlertingServices components.
 */
package com.dalrera.android.services.alerting.ip;

import android.support.annotation.NonNull;

import app.alerting.AlertingServices;

import com.dalrera.android.services.platform.model.PushProvider;
import com.dalrera.android.services.platform.interfaces.XmsPushDataService;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HmsPushListenerService extends HmsMessageService {

    private static final Logger logger = LoggerFactory.getLogger(HmsPushListenerService.class);

    @Override
    public void onNewToken(@NonNull String token) {
        try {
            // This is the same call the Firebase listener makes, but with PushProvider.HMS as the
            // provider value.
            AlertingServices.get().getPushHandler().updatePushToken(PushProvider.HMS, token);
        } catch (Exception e) {
        }
    }

    @Override
    public void onMessageReceived(@NonNull final RemoteMessage remoteMessage) {
        // The callback only queues work and returns. Conversion and handling happen later on an
        // executor thread, which is why remoteMessage must be final for the anonymous Runnable to
        // capture it.
        AlertingServices.get().getComponents().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    XmsPushDataService.RemoteMessage xmsMessage = AlertingServices.get().getPushHandler().getMessageConverter().fromHms(remoteMessage);
                    // A null conversion result is dropped without reaching the handler.
                    if (xmsMessage != null) {
                        AlertingServices.get().getPushHandler().handleRemoteMessage(xmsMessage);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
