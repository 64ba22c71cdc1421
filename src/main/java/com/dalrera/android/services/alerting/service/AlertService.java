/*
 * Routes alert intents into background job work, and builds or reads the intents that carry alert
 * callbacks. dispatchIntent first tries the service class that the label resource resolves to, and
 * falls back to AlertService itself. buildCallbackIntent targets AlertBroadcastReceiver, which
 * passes the intent back into dispatchIntent. getAlertData unpacks the bundle that
 * buildCallbackIntent stores under EXTRA_ALERT_DATA, and getPathAfter is the shared matcher for
 * command paths inside action URIs.
 */
package com.dalrera.android.services.alerting.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;

import com.dalrera.android.services.alerting.ip.AlertData;
import com.dalrera.android.services.alerting.local.AlertBroadcastReceiver;

import app.alerting.AlertingServices;
import app.alerting.R;
import app.alerting.system.ServiceIntents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertService extends AlertServiceBase {

    /**
     * Key of the bundle holding the serialized AlertData: buildCallbackIntent writes it and
     * getAlertData reads it back.
     */
    public static final String EXTRA_ALERT_DATA = "com.dalrera.services.alerting.alert.data";

    private static final Logger LOGGER2 = LoggerFactory.getLogger(AlertService.class);

    /**
     * Public methods
     */

    /**
     * Dispatch a fired alert to the current alerting component.
     */
    public static void dispatchIntent(@NonNull Context context, @NonNull Intent alertIntent) {
        // The fallback runs only when no class name could be resolved, or when the resolved class
        // failed to load.
        if (!enqueueToLabelComponent(context, alertIntent)) {
            enqueueToSelf(context, alertIntent);
        }
    }

    /**
     * Private methods
     */

    /**
     * Enqueue the alert intent to the label component, if present.
     *
     * @return false if no such component could be resolved, true otherwise.
     */
    private static boolean enqueueToLabelComponent(@NonNull Context context, @NonNull Intent alertIntent) {
        // A missing intent, component or class name each leave className null, and the method then
        // returns false.
        final Intent intent = ServiceIntents.findServiceIntent(context, R.string.alerting_alert_label);
        final ComponentName component = intent != null ? intent.getComponent() : null;
        final String className = component != null ? component.getClassName() : null;

        if (className != null) {
            try {
                // The class is loaded by name through reflection. Both enqueue paths use the same
                // job id, the settings jobId plus 2.
                JobIntentService.enqueueWork(context, Class.forName(className), AlertingServices.get().getSettings().jobId + 2, alertIntent);
                return true;
            } catch (ClassNotFoundException e) {
                // noop
            } catch (Throwable throwable) {
                // Any failure other than a missing class still counts as handled, so
                // dispatchIntent does not fall back to enqueueing on this service.
                return true;
            }
        }
        return false;
    }

    private static void enqueueToSelf(@NonNull Context context, @NonNull Intent alertIntent) {
        // Any exception thrown while enqueueing is caught here and ends the dispatch with no
        // further handling or log entry.
        try {
            JobIntentService.enqueueWork(context, AlertService.class, AlertingServices.get().getSettings().jobId + 2, alertIntent);
        } catch (Throwable throwable) {
        }
    }

    @Nullable
    @AnyThread
    public static String getPathAfter(@Nullable String action, @NonNull String folder) {
        // Matches by path prefix. For example, action "/_openapp/my%20app" with folder
        // "/_openapp/" returns "my app". A path equal to the folder returns "". Null comes back
        // when the action or its path is null, or when the path lies outside the folder. Because
        // this is a prefix test, "/_closed" also matches "/_close" and returns "d".
        if (action != null) {
            final String actionPath = Uri.parse(action).getPath();
            if (folder.equals(actionPath)) {
                return "";
            } else if (actionPath != null && actionPath.startsWith(folder)) {
                return Uri.decode(actionPath.substring(folder.length()));
            }
        }
        return null;
    }

    @Nullable
    public static Intent buildCallbackIntent(@NonNull Context context, @NonNull AlertData alertData, @Nullable String action, int sourceType) {
        Intent intent = null;
        // A null action yields a null intent. Callers such as buildServiceCallbackIntent must
        // check for this.
        if (action != null) {
            // The explicit receiver class and package keep the broadcast inside this app. The
            // source type is stored as the string from AlertData.buildTypeString, so the service
            // compares it as text.
            intent = new Intent(context, AlertBroadcastReceiver.class);
            intent.setPackage(context.getPackageName());
            intent.setAction(ACTION_ALERT_CALLBACK);
            intent.putExtra(EXTRA_ALERT_DATA, alertData.toBundle(null));
            intent.putExtra(EXTRA_CALLBACK_ACTION, action);
            intent.putExtra(EXTRA_CALLBACK_SOURCE, AlertData.buildTypeString(sourceType));
        }
        return intent;
    }

    @Nullable
    public static AlertData getAlertData(@NonNull Intent intent) {
        // Returns null when the extra is absent, so callers must handle intents that carry no
        // alert.
        if(intent.hasExtra(EXTRA_ALERT_DATA)) {
            return new AlertData(intent.getBundleExtra(EXTRA_ALERT_DATA));
        }
        return null;
    }

}
