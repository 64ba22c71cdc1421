/*
 * Receives push tokens and messages and decides how each alert is shown, using the adapter from
 * AlertingServices.get() for every side effect, so AlertingServices must be built first. Tokens
 * from registerForPush's listener or from updatePushToken all end in onTokenRefreshed, which hands
 * them to the adapter and broadcasts REGISTRATION_COMPLETE_ACTION locally. Messages from either
 * provider become a Firebase RemoteMessage, then AlertData. handleAlert routes the AlertData by
 * push version, and displayAlert picks a notification or an activity by type.
 */
package app.alerting.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.RestrictTo;
import android.support.annotation.AnyThread;
import android.support.annotation.CallSuper;
import android.support.annotation.WorkerThread;
import android.support.v4.content.LocalBroadcastManager;

import app.alerting.AlertingServices;
import app.alerting.R;
import app.info.IntentFlags;

import com.dalrera.android.services.alerting.ip.AlertData;
import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.common.api.data.Trigger;
import com.dalrera.android.services.platform.interfaces.XmsPushDataService;
import com.dalrera.android.services.platform.model.PushProvider;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;

public class PushHandler {
    /**
     * Highest push version handleAlert processes; higher versions are logged as errors and
     * dropped.
     */
    private static final int MAX_PUSH_VERSION = 1;
    private final static org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(PushHandler.class);
    /**
     * Action of the local broadcast sent after each token refresh, whether or not the adapter
     * accepted the token.
     */
    public static final String REGISTRATION_COMPLETE_ACTION = "com.dalrera.services.alerting.alert.registration.complete";
    private final Context context;
    /**
     * Only a successful task with a non-null result passes its token on; a failed task sends
     * nothing, so no completion broadcast follows either.
     */
    private final OnCompleteListener<com.google.firebase.iid.InstanceIdResult> tokenListener = new OnCompleteListener<com.google.firebase.iid.InstanceIdResult>() {
        @Override
        public void onComplete(@NonNull Task<com.google.firebase.iid.InstanceIdResult> task) {
            if (task.isSuccessful()) {
                com.google.firebase.iid.InstanceIdResult result = task.getResult();
                if (result != null) {
                    String token = result.getToken();
                    onTokenRefreshed(token);
                }
            }
        }
    };

    public PushHandler(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Turns each provider's push message into the provider-neutral one.
     */
    public static class MessageConverter {

        /**
         * A null message maps to null; the data, collapse key, sender and message id are copied
         * across.
         */
        @Nullable
        public XmsPushDataService.RemoteMessage fromFirebase(@Nullable RemoteMessage remoteMessage) {
            return remoteMessage != null ? new XmsPushDataService.RemoteMessage(remoteMessage.getData(), remoteMessage.getCollapseKey(), remoteMessage.getFrom(), remoteMessage.getMessageId()) : null;
        }

        @Nullable
        public XmsPushDataService.RemoteMessage fromHms(@Nullable com.huawei.hms.push.RemoteMessage remoteMessage) {
            // Same mapping for HMS, whose data map is read through getDataOfMap.
            return remoteMessage != null ? new XmsPushDataService.RemoteMessage(remoteMessage.getDataOfMap(), remoteMessage.getCollapseKey(), remoteMessage.getFrom(), remoteMessage.getMessageId()) : null;
        }
    }

    private final MessageConverter messageConverter = new MessageConverter();

    @NonNull
    public MessageConverter getMessageConverter() {
        return messageConverter;
    }

    /**
     * A token of any provider is handled as a refreshed token.
     */
    @AnyThread
    public void updatePushToken(@NonNull PushProvider provider, @NonNull String token) {
        // The provider is not consulted; the token goes down the same path as a Firebase refresh.
        onTokenRefreshed(token);
    }

    /**
     * Zwraca informację czy alert powinien zostać wyświetlony biorąc
     * pod uwagę stan ustawień usługi Alerting.
     */
    @WorkerThread
    private boolean shouldDisplay(@NonNull AlertData alertData, int type) {
        // Technical alerts are always displayable. For other types, a disabled alerting switch
        // vetoes display, and on Android 8.0 and later the notification channel must also be
        // enabled. Example: a popup alert with alerting on, on API 26, whose channel has
        // importance NONE, gives false.
        boolean shouldDisplay = true;
        if (type != AlertData.TYPE_TECHNICAL) {

            if (AlertingServices.get().getAdapter().isAlertingEnabled()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    shouldDisplay = isChannelEnabled(alertData);
                }
            } else {
                shouldDisplay = false;
            }
        }

        return shouldDisplay;
    }

    @AnyThread
    @CallSuper
    public void registerForPush() {
        try {
            // Any exception here is swallowed, so a failed instance id request produces neither a
            // token nor the completion broadcast.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(tokenListener);
        } catch (Exception e) {

        }
    }

    @AnyThread
    @CallSuper
    public void onTokenRefreshed(@NonNull String token) {
        try {
            // Exceptions are swallowed, including the IllegalStateException that get() throws
            // before the services are built, so the broadcast below is still sent.
            AlertingServices.get().getAdapter().updateToken(token);
        } catch (Exception e) {
        }

        Intent intent = new Intent(PushHandler.REGISTRATION_COMPLETE_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * Sprawdza czy kanał dla typu {@link AlertData} jest lub będzie
     * prawidłowo skonfigurowany.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @WorkerThread
    private boolean isChannelEnabled(@NonNull AlertData alertData) {
        // The adapter decides which channel id this alert uses.
        String channelId = AlertingServices.get().getAdapter().resolveNotificationChannelId(alertData);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isEnabled = false;

        if (notificationManager != null) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            // A missing channel is created on the spot through the adapter, so the first alert on
            // a channel can still be shown.
            if (notificationChannel == null) {
                notificationChannel = createChannel(notificationManager, channelId);
            }

            // Enabled means the channel exists and its importance is not NONE; without a
            // NotificationManager the result stays false.
            isEnabled = (notificationChannel != null) && (notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE);
        }
        return isEnabled;
    }

    /**
     * Procesuje notyfikację push, która zawiera dane przekazane przez Firebase.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public boolean handleRemoteMessage(@NonNull RemoteMessage remoteMessage) {

        // Wraps the message as AlertData and returns handleAlert's answer, which is true only for
        // a supported push version.
        return handleAlert(new AlertData(remoteMessage));

    }

    /**
     * Procesuje notyfikację push dowolnego dostawcy (Firebase, HMS).
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public boolean handleRemoteMessage(@NonNull XmsPushDataService.RemoteMessage remoteMessage) {
        // The alert reads its fields from a push message; the sender goes in as its address.
        return handleRemoteMessage(new RemoteMessage.Builder(remoteMessage.getFrom())
                .setData(remoteMessage.getData())
                .setMessageId(remoteMessage.getMessageId())
                .setCollapseKey(remoteMessage.getCollapseKey())
                .build());
    }

    /**
     * Reports an alert intent whose action is none of the alerting ones.
     */
    @WorkerThread
    public void handleUnknown() {
        // Logged as an error-type event; nothing is displayed.
        AlertingServices.get().getAdapter().logEvent(
                Event.builder().
                        setErrorType().
                        setKey(context.getString(R.string.stat_key_push_error)).
                        setValue(context.getString(R.string.stat_key_push_error_value_unknown)).
                        build()
        );
    }

    /**
     * Procesuje notyfikację.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public boolean handleAlert(@NonNull AlertData alertData) {
        // Version 0 or below goes to the adapter's external handler and returns false. Versions 1
        // up to MAX_PUSH_VERSION are processed here and return true. Anything higher, for example
        // 2, is only logged as an error and returns false.
        if (alertData.getPushVersion() <= 0) {
            AlertingServices.get().getAdapter().handleExternalAlert(alertData);
        } else if (alertData.getPushVersion() <= MAX_PUSH_VERSION) {
            int type = alertData.getType();

            // While an activity with an unmarked intent is resumed, the alert's foreground type
            // replaces its normal type, both for the display check and for the display itself.
            if (AlertingServices.get().isAppInForeground()) {
                type = alertData.getForegroundType();
            }
            boolean shouldDisplay = shouldDisplay(alertData, type);

            // Receipt is logged before any display, together with whether display was permitted,
            // so suppressed alerts are still counted.
            AlertingServices.get().getAdapter().logEvent(
                    Event.builder().
                            setType(String.format(Locale.US, context.getString(R.string.stat_type_ip_push), alertData.getPushVersion())).
                            setKey(context.getString(R.string.stat_key_push_received)).
                            setValue(String.format(Locale.US, context.getString(R.string.stat_key_push_received_value), alertData.getCampaignStat())).
                            putKeyValue(context.getString(R.string.stat_kv_push_granted), Boolean.toString(shouldDisplay)).
                            build()
            );

            // handleSunAlertData runs for every supported alert; displayAlert runs only when it
            // returns false and display is allowed.
            if (!AlertingServices.get().getAdapter().handleSunAlertData(alertData) && shouldDisplay) {
                displayAlert(alertData, type);
            }
            return true;
        } else {
            AlertingServices.get().getAdapter().logEvent(
                    Event.builder().
                            setErrorType().
                            setKey(context.getString(R.string.stat_key_push_error)).
                            setValue(String.format(Locale.US, context.getString(R.string.stat_type_ip_push), alertData.getPushVersion())).
                            build()
            );
        }

        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Nullable
    private NotificationChannel createChannel(@NonNull NotificationManager manager, @NonNull String channelId) {
        // The adapter may return null; then nothing is registered with the system, and
        // isChannelEnabled treats the channel as disabled.
        NotificationChannel channel = AlertingServices.get().getAdapter().createNotificationChannel(channelId);
        if (channel != null) {
            manager.createNotificationChannel(channel);
        }

        return channel;
    }

    @WorkerThread
    private void displayAlert(@NonNull AlertData alertData, int type) {

        // The target is logged first, with the type after any foreground substitution.
        AlertingServices.get().getAdapter().logEvent(
                Event.builder().
                        setType(String.format(Locale.US, context.getString(R.string.stat_type_ip_push), alertData.getPushVersion())).
                        setKey(context.getString(R.string.stat_key_push_target)).
                        setValue(String.format(Locale.US, context.getString(R.string.stat_key_push_target_value), alertData.getCampaignStat(), AlertData.buildTypeString(type))).
                        build()
        );

        switch (type) {
            case AlertData.TYPE_TECHNICAL:
                AlertingServices.get().getAdapter().handleTechnicalAlert(alertData);
                break;
            case AlertData.TYPE_SYSTEM:
                AlertingServices.get().getAdapter().handleNotificationAlertDisplay(alertData, false);
                break;
            case AlertData.TYPE_POPUP:
                // With no resumed activity, or below Android 5.0, the alert becomes a notification
                // plus a popup activity. Otherwise only the adapter's notification call with true
                // is made.
                if (!AlertingServices.get().isAppInForeground() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    AlertingServices.get().getAdapter().handleNotificationAlertDisplay(alertData, false);
                    Intent popupIntent = AlertingServices.get().getAdapter().buildAlertPopupActivityIntent(alertData);
                    // Marking keeps the popup out of the foreground count and out of push id
                    // registration in the AlertingServices lifecycle callbacks.
                    IntentFlags.mark(popupIntent);
                    startAlertActivity(popupIntent, alertData);
                } else {
                    AlertingServices.get().getAdapter().handleNotificationAlertDisplay(alertData, true);
                }
                break;
            case AlertData.TYPE_WEBVIEW:
                AlertingServices.get().getAdapter().handleNotificationAlertDisplay(alertData, false);
                Intent webIntent = AlertingServices.get().getAdapter().buildAlertWebViewActivityIntent(alertData);
                // Marked for the same reason as the popup intent, so the web view activity is not
                // counted as the app being in the foreground.
                IntentFlags.mark(webIntent);
                this.startAlertActivity(webIntent, alertData);
                break;
            // Unknown types are still logged as a target above but produce no display.
            default:
                // noop
                break;
        }
    }

    @AnyThread
    public boolean startAlertActivity(@Nullable Intent intent, @NonNull AlertData alertData) {

        // A null intent yields false without starting anything.
        if (intent != null) {
            intent.putExtra("t_bkb_t",
                    new Trigger.TriggerBuilder(2).
                            withSource(context.getPackageName()).
                            build().
                            toBundle());

            // The alert travels as a bundle under this key, next to the trigger bundle above,
            // whose source is this app's package.
            intent.putExtra("com.dalrera.services.alerting.alert.data", alertData.toBundle(null));
            // NEW_TASK is needed because the stored context need not be an Activity, and starting
            // an activity from a non-Activity context requires it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }

            return true;
        }
        return false;
    }
}
