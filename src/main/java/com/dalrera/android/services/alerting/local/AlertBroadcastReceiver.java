/*
 * Hands every broadcast it receives, unchanged, to AlertService.dispatchIntent, which queues it as
 * background job work. No filtering or handling of the intent happens here.
 */
package com.dalrera.android.services.alerting.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrera.android.services.alerting.service.AlertService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertBroadcastReceiver extends BroadcastReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlertBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        AlertService.dispatchIntent(context, intent);
    }

}
