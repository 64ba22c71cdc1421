/*
 * Shows alerts as system notifications, and builds the popup and web view activity intents for the
 * alerting service. The icons and the accent color come from manifest meta-data or from
 * constructor arguments. showNotification runs in three steps: it chooses a large icon, fetches an
 * optional big picture, then builds the notification with its text, up to three buttons, sound,
 * color, and tap and delete intents. Each tap, button and swipe is a broadcast PendingIntent from
 * AlertService.buildCallbackIntent with source type 1, which flows back through
 * AlertBroadcastReceiver to the service's callback handling. Notification ids come from the
 * collapse key or the message id, so showing and cancelling an alert use the same id.
 */
package com.dalrera.android.services.alerting.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.AnyThread;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.WorkerThread;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;

import com.dalrera.android.services.alerting.api.AlertHandler;
import com.dalrera.android.services.alerting.ip.AlertData;
import com.dalrera.android.services.alerting.service.AlertService;
import com.dalrera.android.services.alerting.ui.activity.AlertDialogActivity;
import com.dalrera.android.services.alerting.ui.activity.WebViewActivity;
import com.dalrera.android.services.common.api.data.Event;

import app.alerting.AlertingServices;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of the {@link AlertHandler} interface regarding the ui (display pop-up and notification)
 */
@Keep
public class AlertHandlerUi implements AlertHandler {

    /**
     * Constants
     */
    private static final String NOTIFICATION_ICON_DEF = "com.dalrera.android.services.alerting.ui.notification.default_icon";
    /**
     * Manifest meta-data keys read by the meta-data constructor, and each one defaults to 0 when
     * absent.
     */
    private static final String NOTIFICATION_LARGE_ICON_DEF = "com.dalrera.android.services.alerting.ui.notification.default_large_icon";
    private static final String NOTIFICATION_ACCENT_COLOR_DEF = "com.dalrera.android.services.alerting.ui.notification.default_color";
    /**
     * A collapse key with this value is treated as no key, and the message id is used instead.
     */
    private static final String REMOTE_MESSAGE_COLLAPSE_KEY_DEF = "do_not_collapse";

    /**
     * Logger
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AlertHandlerUi.class);

    /**
     * Notification id
     */
    public static final int NOTIFICATION_ID_ALERT = AlertService.class.hashCode();

    /**
     * Members.
     */
    protected final Context mContext;
    /**
     * Accent color in ARGB form, where 0 means none. It is used for the notification color and the
     * channel light.
     */
    private @ColorInt
    int mColorAccent;
    /**
     * Small icon resource. When it is 0, a transparent color resource is used instead.
     */
    private @DrawableRes
    int mNotificationIconRes;
    /**
     * Large icon used when the alert has no large icon URI, where 0 means no large icon.
     */
    private @DrawableRes
    int mLargeNotificationIconRes;

    public AlertHandlerUi(@NonNull Context context) {
        // Only the application context is kept, not the caller's.
        mContext = context.getApplicationContext();

        Bundle metadata = new Bundle();
        try {
            // If the package info cannot be read, the empty bundle leaves every value at 0.
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (app != null && app.metaData != null) {
                metadata = app.metaData;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        mNotificationIconRes = metadata.getInt(NOTIFICATION_ICON_DEF, 0);
        @ColorInt int color = metadata.getInt(NOTIFICATION_ACCENT_COLOR_DEF, 0);
        // The color meta-data is read as a color resource id and resolved to that resource's
        // default color, while 0 stays 0.
        mColorAccent = color != 0 ? AppCompatResources.getColorStateList(context, color).getDefaultColor() : 0;
        mLargeNotificationIconRes = metadata.getInt(NOTIFICATION_LARGE_ICON_DEF, 0);
    }

    public AlertHandlerUi(@NonNull Context context, @DrawableRes int notificationIconRes, @ColorInt int colorAccent) {
        // The large icon defaults to 0, meaning none.
        this(context, notificationIconRes, colorAccent, 0);
    }

    public AlertHandlerUi(@NonNull Context context, @DrawableRes int notificationIconRes, @ColorInt int colorAccent, @DrawableRes int largeNotificationIconRes) {
        mContext = context.getApplicationContext();
        mNotificationIconRes = notificationIconRes;
        mColorAccent = colorAccent;
        mLargeNotificationIconRes = largeNotificationIconRes;
    }

    /**
     * Public facility methods
     */

    /**
     * Build a pending intent id.
     *
     * @param alertData The alert data
     * @param source The dispatch source of the intention.
     * @param uriString The uri of the intention.
     * @return the intent id.
     */
    @WorkerThread
    public static int buildPendingIntentId(@NonNull AlertData alertData, @Nullable String source, @Nullable String uriString) {
        // This is the usual 31-multiplier hash, and overflow wraps silently. With all three inputs
        // null the result is 31, then 31*31 = 961, then 961*31 = 29791.
        int result = (source != null ? source.hashCode() : 0) + 31;
        result = result * 31 + (uriString != null ? uriString.hashCode() : 0);
        result = result * 31 + (alertData.getId() != null ? alertData.getId().hashCode() : 0);
        return result;
    }

    /**
     * Remove all notifications attached to the alerting system
     * @param context Context
     */
    @AnyThread
    public static void removeAllNotifications(@NonNull Context context) {
        // cancelAll removes every notification this app has posted, not only those built here.
        NotificationManagerCompat.from(context).cancelAll();
    }

    @WorkerThread
    protected void addAction(@NonNull NotificationCompat.Builder notificationBuilder, @NonNull AlertData alertData, @Nullable String label, @Nullable String iconName, @Nullable String uriString) {
        // A button with no action URI is not added.
        if (uriString == null) {
            return;
        }

        // Close and delete commands never become buttons, and a button needs either a resolvable
        // icon or a non-empty label.
        if (AlertService.getPathAfter(uriString, "/_close") == null && AlertService.getPathAfter(uriString, "/_delete") == null) {
            // The icon is looked up by drawable name in this app's package. An empty name or an
            // unknown drawable gives 0.
            final int iconRes = !TextUtils.isEmpty(iconName) ? mContext.getResources().getIdentifier(iconName, "drawable", mContext.getPackageName()) : 0;
            if (iconRes != 0 || !TextUtils.isEmpty(label)) {
                // The request code mixes source type 1 with the button's URI, so buttons with
                // different URIs get separate PendingIntents. Android treats intents that differ
                // only in extras as the same, so an equal code would replace an earlier button's
                // extras.
                final PendingIntent pendingIntent = buildServiceCallbackIntent(
                        buildPendingIntentId(alertData, AlertData.buildTypeString(1), uriString),
                        alertData,
                        uriString
                );
                if (pendingIntent != null) {
                    // A default icon replaces a missing one, and an empty label replaces a null
                    // one.
                    notificationBuilder.addAction(iconRes != 0 ? iconRes : R.drawable.dalrera_alerting_ui_action_icon, label != null ? label : "", pendingIntent);
                } else {
                    // If no PendingIntent could be built, the button is skipped and an error event
                    // records the campaign and the URI.
                    AlertingServices.get().getAdapter().logEvent(Event.builder()
                            .setErrorType()
                            .setKey(mContext.getString(R.string.stat_key_push_error))
                            .setValue(mContext.getString(R.string.stat_key_push_error_value_intent, alertData.getCampaignStat(), uriString))
                            .build()
                    );
                }
            }
        }
    }

    @Nullable
    @WorkerThread
    protected PendingIntent buildServiceCallbackIntent(int requestCode, @NonNull AlertData alertData, @Nullable String action) {
        final Intent intent = AlertService.buildCallbackIntent(mContext, alertData, action, 1);
        if (intent != null) {
            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
            // latest alert data is delivered.
            return PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return null;
    }

    /**
     * {@link AlertHandler} interface implementation.
     */

    @Override
    @Nullable
    @WorkerThread
    public Intent buildAlertPopupActivityIntent(@NonNull AlertData alertData) {
        // The alert data is not put on this intent. NEW_TASK with CLEAR_TASK lets it start from a
        // non-activity context and clears the task it lands in.
        final Intent intent = new Intent(mContext, AlertDialogActivity.class);
        intent.setPackage(mContext.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Nullable
    @Override
    @WorkerThread
    public Intent buildAlertWebViewActivityIntent(@NonNull AlertData alertData) {
        final String uriString = alertData.getWebviewUri();
        String content = null;
        Intent intent = null;
        // Returns null when the alert has no web view URI.
        if (uriString != null){
            // Fetch data
            content = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? DalreraAlertingUi.getInstance().getWebviewContentFetcher().getWebContent(mContext, uriString) : content;
            intent = new Intent(mContext, WebViewActivity.class);
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("com.dalrera.services.alerting.ui.webview.data", content);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    @CallSuper
    @Nullable
    @WorkerThread
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public NotificationChannel createNotificationChannel(@NonNull String channelId) {
        NotificationChannel channel = null;
        // Only "channel_def" is created here, and any other id returns null.
        if ("channel_def".equals(channelId)) {
            channel = new NotificationChannel(
                    "channel_def",
                    mContext.getString(R.string.dalrera_alerting_ui_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(mColorAccent);
        }
        return channel;
    }

    @Override
    @WorkerThread
    public String resolveNotificationChannelId(@NonNull AlertData alertData) {
        // Every alert maps to "channel_def", the same id the builder in showNotification uses.
        return "channel_def";
    }

    @WorkerThread
    @CallSuper
    @Override
    public void handleTechnicalAlert(@NonNull AlertData alertData) {
        // By default do nothing.
    }

    @WorkerThread
    @CallSuper
    @Override
    public void handleExternalAlert(@NonNull AlertData alertData) {
        // By default do nothing.
    }

    @Override
    @WorkerThread
    public void handleNotificationAlertDisplay(@NonNull AlertData alertData, boolean isAppOpen) {
        showNotification(alertData, isAppOpen);
    }

    @Override
    @WorkerThread
    public boolean handleSunAlertData(@NonNull AlertData alertData) {
        // By default do nothing.
        return false;
    }

    @Override
    @WorkerThread
    public void handleNotificationAlertDeletion(@NonNull AlertData alertData) {
        // Clear remote notification
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
        // Uses the same id as notify, so it removes the notification shown for this alert.
        notificationManager.cancel(buildNotificationId(alertData));
    }

    /**
     * Private/Protected methods
     */

    /**
     * @param alertData The alert data.
     * @return this notification id. By default it is the internal notification.
     */
    @WorkerThread
    protected int buildNotificationId(@NonNull AlertData alertData) {
        String collapseKey = alertData.getCollapseKey();
        // For example, collapse key "news" gives "news".hashCode(), so a later alert with the same
        // key replaces the earlier one. A null key or "do_not_collapse" falls back to the message
        // id. When that is also null, every such alert shares NOTIFICATION_ID_ALERT.
        if (collapseKey == null || collapseKey.equals(REMOTE_MESSAGE_COLLAPSE_KEY_DEF)) {
            collapseKey = alertData.getMessageId();
        }
        return collapseKey != null ? collapseKey.hashCode() : NOTIFICATION_ID_ALERT;
    }

    @WorkerThread
    protected void notify(@NonNull AlertData alertData, @NonNull NotificationCompat.Builder notificationBuilder) {
        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
        final Notification notification = notificationBuilder.build();
        if (TextUtils.isEmpty(alertData.getMessage())) {
            notification.tickerText = alertData.getMessage();
        }
        // The id comes from buildNotificationId, the same id handleNotificationAlertDeletion
        // cancels.
        notificationManager.notify(buildNotificationId(alertData), notification);
    }

    @Nullable
    @WorkerThread
    protected String getNotificationTitle() {
        // Default title used when the alert's own title is empty. Subclasses can override it.
        return "";
    }

    @Nullable
    @WorkerThread
    protected Uri resolveSound(@Nullable String sound) {
        // The default null makes a set sound play the system default.
        return null;
    }

    @WorkerThread
    private void showNotification(@NonNull AlertData alertData, boolean isAppOpen) {
        // Bitmap if set
        final Resources resources = mContext.getResources();
        final String largeUri = alertData.getLargeIconUri();
        // The large icon is chosen in this order: the alert's URI, then the configured resource,
        // then none.
        if (TextUtils.isEmpty(largeUri)) {
            if (mLargeNotificationIconRes != 0) {
                final Bitmap bitmap = BitmapFactory.decodeResource(resources, mLargeNotificationIconRes);
                showNotification(alertData, bitmap, isAppOpen);
            } else {
                showNotification(alertData, null, isAppOpen);
            }
        } else {
            // The bitmap is fetched on this worker thread through the shared bitmap fetcher.
            final Bitmap bitmap = DalreraAlertingUi.getInstance().getBitmapContentFetcher().getBitmap(largeUri);
            showNotification(alertData, bitmap, isAppOpen);
        }
    }

    @WorkerThread
    private void showNotification(@NonNull AlertData alertData, @Nullable Bitmap bitmap, boolean isAppOpen) {
        // Bitmap if set
        final String bigPictureUri = alertData.getBigPictureUri();
        // A big picture is fetched only when the alert names one, and a null picture leads to the
        // BigText style below.
        if (bigPictureUri == null) {
            showNotification(alertData, bitmap, (Bitmap) null, isAppOpen);
        } else {
            final Bitmap bigPictureBitmap = DalreraAlertingUi.getInstance().getBitmapContentFetcher().getBitmap(bigPictureUri);
            showNotification(alertData, bitmap, bigPictureBitmap, isAppOpen);
        }
    }

    @WorkerThread
    protected void showNotification(@NonNull AlertData alertData, @Nullable Bitmap bitmap, @Nullable Bitmap bigPictureBitmap, boolean isAppOpen) {
        // notification title
        String title = alertData.getNotificationTitle();
        if (TextUtils.isEmpty(title)) {
            title = getNotificationTitle();
        }

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "channel_def");
        notificationBuilder.setVisibility(alertData.getNotificationVisibility());
        // The builder needs a small icon, so a transparent resource stands in when none is
        // configured.
        if (mNotificationIconRes != 0) {
            notificationBuilder.setSmallIcon(mNotificationIconRes);
        } else {
            notificationBuilder.setSmallIcon(android.R.color.transparent);
        }

        notificationBuilder.setTicker(alertData.getMessage());
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setLargeIcon(bitmap);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(alertData.getMessage());
        // High priority is set only while the app is open. On API 26 and above the channel's
        // importance applies instead.
        if (isAppOpen) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // For big picture style
        if (bigPictureBitmap != null) {
            final NotificationCompat.Style notificationStyle = new NotificationCompat.BigPictureStyle(notificationBuilder)
                    .bigPicture(bigPictureBitmap)
                    .setBigContentTitle(title)
                    .setSummaryText(alertData.getMessage());
            notificationBuilder.setStyle(notificationStyle);
        } else {
            final NotificationCompat.Style notificationStyle = new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(title)
                    .bigText(alertData.getMessage());
            notificationBuilder.setStyle(notificationStyle);
        }

        // Actions appear in the order they are added, so button 3 comes first and button 1 last.
        addAction(notificationBuilder, alertData, alertData.getButton3Label(), alertData.getButton3Icon(), alertData.getButton3Action());
        addAction(notificationBuilder, alertData, alertData.getButton2Label(), alertData.getButton2Icon(), alertData.getButton2Action());
        addAction(notificationBuilder, alertData, alertData.getButton1Label(), alertData.getButton1Icon(), alertData.getButton1Action());

        // Media and sound if set
        int defaultProf = NotificationCompat.DEFAULT_VIBRATE;
        if (alertData.getSound() != null) {
            final Uri soundUri = resolveSound(alertData.getSound());
            if (soundUri == null) {
                defaultProf = defaultProf | NotificationCompat.DEFAULT_SOUND;
            } else {
                notificationBuilder.setSound(soundUri);
            }
        }
        notificationBuilder.setDefaults(defaultProf);

        // Notification accent color
        notificationBuilder.setColor(mColorAccent);

        // Add the delete intent on close.
        final PendingIntent closePendingIntent = buildServiceCallbackIntent(
                buildPendingIntentId(alertData, AlertData.buildTypeString(1), "/_delete"),
                alertData,
                alertData.buildLocalActionUri("/_delete")
        );
        if (closePendingIntent != null) {
            notificationBuilder.setDeleteIntent(closePendingIntent);
        }

        // Add the pending intent.
        final PendingIntent pendingIntent = buildServiceCallbackIntent(
                buildPendingIntentId(alertData, AlertData.buildTypeString(1), alertData.getUri()),
                alertData,
                alertData.getUri()
        );
        if (pendingIntent != null) {
            notificationBuilder.setContentIntent(pendingIntent);
        } else {
            AlertingServices.get().getAdapter().logEvent(Event.builder()
                    .setErrorType()
                    .setKey(mContext.getString(R.string.stat_key_push_error))
                    .setValue(mContext.getString(R.string.stat_key_push_error_value_intent, alertData.getCampaignStat(), alertData.getUri()))
                    .build()
            );
        }

        // The notification is posted last, after every part of the builder is set.
        notify(alertData, notificationBuilder);
    }
}
