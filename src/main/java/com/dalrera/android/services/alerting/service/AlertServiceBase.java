/*
 * Runs queued alert work on a worker thread and turns each intent either into an alert display or
 * into a callback response. onHandleWork picks a path by action: ACTION_ALERT goes to the push
 * handler, and ACTION_ALERT_CALLBACK goes through handleCallback. handleCallback logs the action,
 * then handleActionUrl matches the action path against command prefixes in a fixed order and
 * reports whether the alert's notification should be removed. Commands open another app (or its
 * store page), a browser, a player or a launch intent; any action that matches none is opened as a
 * generic VIEW URI.
 */
package com.dalrera.android.services.alerting.service;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.CommonJobIntentService;

import com.dalrera.android.services.alerting.adapter.DalreraServicesAdapter;
import com.dalrera.android.services.alerting.ip.AlertData;
import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.common.api.data.Trigger;

import app.alerting.AlertingServices;
import app.alerting.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Locale;

/**
 * Handle actual alert service which is based on {@link JobIntentService}
 */
abstract class AlertServiceBase extends CommonJobIntentService {

    /**
     * ACTION_ALERT marks a new alert for the push handler. ACTION_ALERT_CALLBACK marks the intents
     * that AlertService.buildCallbackIntent builds for notification taps, buttons and swipes.
     */
    public static final String ACTION_ALERT = "com.dalrera.services.alerting.ALERT";
    protected static final String ACTION_ALERT_CALLBACK = "com.dalrera.services.alerting.ALERT_CALLBACK";

    /**
     * Extra keys
     */
    protected static final String EXTRA_CALLBACK_ACTION = "com.dalrera.services.alerting.ALERT_CALLBACK.action";
    protected static final String EXTRA_CALLBACK_SOURCE = "com.dalrera.services.alerting.ALERT_CALLBACK.source";

    /**
     * Action url scheme
     */
    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";

    /**
     * Constants
     */
    private static final int NO_VALUE = -1;

    /**
     * Logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AlertServiceBase.class);

    /**
     * Life cycle
     */

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        final String action = intent.getAction();
        try {
            if (action != null) {
                // The alert data is read once, before the switch. When it is absent, both alert
                // actions do nothing and no unknown event is reported.
                final AlertData alertData = AlertService.getAlertData(intent);
                switch (action) {
                    case ACTION_ALERT:
                        if (alertData != null) AlertingServices.get().getPushHandler().handleAlert(alertData);
                        break;
                    case ACTION_ALERT_CALLBACK:
                        if (alertData != null) handleCallback(
                                intent.getStringExtra(EXTRA_CALLBACK_SOURCE),
                                intent.getStringExtra(EXTRA_CALLBACK_ACTION),
                                alertData
                        );
                        break;
                    default:
                        // Any other action, like a missing action below, is reported to the push
                        // handler as unknown.
                        AlertingServices.get().getPushHandler().handleUnknown();
                }
            } else {
                AlertingServices.get().getPushHandler().handleUnknown();
            }
        } catch (IllegalStateException ignored) {

        } catch (Throwable throwable) {
            // IllegalStateException above is ignored without any event. Every other failure
            // becomes an error event carrying the stack. A failure while logging is itself
            // swallowed, so nothing escapes onHandleWork.
            try {
                AlertingServices.get().getAdapter().logEvent(Event.builder()
                        .setErrorType()
                        .setValueType(3, -1)
                        .setStack(throwable)
                        .build()
                );
            } catch (Throwable ignored) {

            }
        }
    }

    @WorkerThread
    private void handleCallback(@Nullable String callbackSource, @Nullable String callbackAction, @NonNull AlertData alertData) {

        // Tracking Analytics
        {
            // The event is sent before the action is handled, so it is recorded even if handling
            // fails later. The logged action has its query stripped.
            final DalreraServicesAdapter dalreraServicesAdapter = AlertingServices.get().getAdapter();
            dalreraServicesAdapter.logEvent(Event.builder()
                    .setType(String.format(Locale.US, getString(R.string.stat_type_ip_push), alertData.getPushVersion()))
                    .setKey(getString(R.string.stat_key_push_action))
                    .setValue(String.format(Locale.US, getString(R.string.stat_key_push_action_value), alertData.getCampaignStat(), callbackSource, stripQuery(callbackAction)))
                    .build()
            );
        }

        final boolean deleteAlert;
        if (callbackAction != null) {
            // handleActionUrl decides whether the alert's notification is removed. For example, a
            // "/_close" action keeps it.
            deleteAlert = handleActionUrl(callbackSource, alertData, callbackAction);
        } else {
            // Handle default behavior
            deleteAlert = true;
            // With no action, the callback opens this app's own launch activity, and the
            // notification is always removed.
            final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            AlertingServices.get().getPushHandler().startAlertActivity(launchIntent, alertData);
        }
        if(deleteAlert) {
            // Removal is delegated to the adapter. It runs only when the chosen handling reported
            // true.
            AlertingServices.get().getAdapter().handleNotificationAlertDeletion(alertData);
        }
    }

    private String stripQuery(@Nullable String action) {
        if (action != null) {
            // Cuts at the first '?': "/_openapp/pkg?k=v" becomes "/_openapp/pkg". Null, or a
            // string without '?', is returned as is.
            final int index = action.indexOf('?');
            if (index >= 0) {
                action = action.substring(0, index);
            }
        }
        return action;
    }

    /**
     * Handle the URL when it contains an additional command.
     * For example: "/_close", "/_openapp", "/_openplayer".
     *
     * @param action The given action issues to handle.
     * @return true if the alert should be deleted afterwards, false otherwise.
     */
    @AnyThread
    private boolean handleActionUrl(@Nullable String source, @NonNull AlertData alertData, @NonNull String action) {
        // if action contains close command
        if (AlertService.getPathAfter(action, "/_close") != null) {
            // Checks run in this order and the first match wins. A close command opens nothing and
            // leaves the alert in place.
            return false;
        }

        // if action contains "/_delete" : send a delete event to adapter
        if (AlertService.getPathAfter(action, "/_delete") != null) {
            // Callbacks built by AlertHandlerUi carry buildTypeString(1) as source, so its
            // swipe-away delete intent returns false here and triggers no deletion call. A null or
            // different source deletes.
            return source == null || !source.equals(AlertData.buildTypeString(1));
        }

        // if action contains open app command
        String target = AlertService.getPathAfter(action, "/_openapp/");
        if (target != null) {
            // Returns true even when openApp could open neither the app nor its store page.
            openApp(target);
            return true;
        }

        // if action contains open browser command
        target = AlertService.getPathAfter(action, "/_openbrowser/");
        if (target != null) {
            final Uri uri = Uri.parse(target);
            final String scheme = uri.getScheme();
            // A target whose scheme is not http or https is discarded. The action then falls
            // through to the player and launch-intent checks and, if neither matches, to openUri.
            if (!SCHEME_HTTP.equalsIgnoreCase(scheme) && !SCHEME_HTTPS.equalsIgnoreCase(scheme)) {
                target = null;
            }
        }

        // if action contains open player command
        if (target == null) {
            target = AlertService.getPathAfter(action, "/_openplayer/");
        }
        if (target == null) {
            target = AlertService.getPathAfter(action, "/_launchintent/");
        }
        if(target != null) {
            // A browser, player or launch-intent target becomes a VIEW intent on the decoded
            // target, started by the push handler.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            AlertingServices.get().getPushHandler().startAlertActivity(intent, alertData);
            return true;
        }

        // use uri behavior by default
        return openUri(alertData, action);
    }

    @AnyThread
    protected boolean openUri(@NonNull AlertData alertData, @NonNull String action) {
        // Protected so subclasses can change how unmatched actions are opened.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(action));
        return AlertingServices.get().getPushHandler().startAlertActivity(intent, alertData);
    }

    /**
     * Private methods
     */

    @AnyThread
    private boolean openApp(@NonNull String appPackage) {
        final PackageManager packageManager = getPackageManager();
        final Intent launchIntent = packageManager.getLaunchIntentForPackage(appPackage);
        if (launchIntent != null) {
            // Set a trigger to the intent
            try {
                // The trigger bundle carries this package as source. NEW_TASK is required because
                // the activity is started from a service context rather than an activity.
                Trigger trigger = new Trigger.TriggerBuilder(2).withSource(getPackageName()).build();
                launchIntent.putExtra("t_bkb_t", trigger.toBundle());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
                return true;
            } catch (ActivityNotFoundException exception) {
            }
        }

        // Reached when the package has no launch intent or the launch failed. It opens the store
        // details URI formatted with the package name. The usage event is logged only when this
        // start succeeds, and false means no activity could show either target.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.dalrera_common_store_app_details_uri, appPackage)));
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            AlertingServices.get().getAdapter().logEvent(Event.builder()
                    .setType("usage")
                    .setKey(getString(R.string.stat_key_download_app))
                    .setValue(appPackage)
                    .build()
            );
            return true;
        } catch (ActivityNotFoundException exception) {
            return false;
        }
    }

}
