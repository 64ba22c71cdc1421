package com.dalrera.android.services.alerting.api;

import android.app.NotificationChannel;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.alerting.ip.AlertData;

/**
 * Contract for the app-side hooks of the alerting service. Every method carries the same thread
 * annotation, so implementations must respect it; nullable results let the implementation cancel a
 * popup or webview display, or fall back to the default notification channel.
 */
@Keep
public interface AlertHandler {

    /**
     * Notification channel (Android API 26+) definition for global use.
     * The channel can be used to build custom notification for this channel if you don't wan't to handle it yourself.
     */
    String NOTIFICATION_CHANNEL_DEF = "channel_def";

    /**
     * Provide an intent to open <b>AlertPopupActivity</b>
     *
     * @param alertData the alert data object that is to be set as extra of the intent
     * @return an intent  or null if the alert should not be displayed as popup
     */
    @Nullable @WorkerThread Intent buildAlertPopupActivityIntent(@NonNull AlertData alertData);

    /**
     * Provide an intent to open <b>AlertWebViewActivity</b>
     *
     * @param alertData the alert data object that is to be set as extra of the intent
     * @return an intent or null if the alert webview display should be cancelled
     */
    @Nullable @WorkerThread Intent buildAlertWebViewActivityIntent(@NonNull AlertData alertData);

    /**
     * Create a notification channel (Android API 26+) from {@link #NOTIFICATION_CHANNEL_DEF} or provide one from an id.
     * Notification channel creation can be removed if you are sure all channel have already been registered in the system.
     * @return the notification channel or null if channel is not provided
     */
    @Nullable
    @WorkerThread NotificationChannel createNotificationChannel(@NonNull String pushType);

    /**
     * Handle a newly received external alert from the dedicated callback.
     * @param alert Alert data received
     */
    @WorkerThread void handleExternalAlert(@NonNull AlertData alert);

    /**
     * Handle alerts that are been discarded from status bar notification
     * @param alert Alert data received
     */
    @WorkerThread void handleNotificationAlertDeletion(@NonNull AlertData alert);

    /**
     * Handle alerts that are displayed in status bar notification
     * @param alert Alert data received
     * @param allowedByCustomHandler if {@link #handleSunAlertData(AlertData)} returned true or false
     */
    @WorkerThread void handleNotificationAlertDisplay(@NonNull AlertData alert, boolean allowedByCustomHandler);

    /**
     * Custom check of whether a SUN push notification should be handled or not
     * @param alert sun push data
     * @return true to handle the push, false to discard it
     */
    @WorkerThread boolean handleSunAlertData(@NonNull AlertData alert);

    /**
     * Handle a newly received technical alert from the dedicated callback.
     * @param alert Alert data received
     */
    @WorkerThread void handleTechnicalAlert(@NonNull AlertData alert);

    /**
     * Convert alert data push type to notification channel id.
     * @param alert the alert data object that may be used to resolve the channel id (i.e from {@link AlertData#getForegroundType()}
     * @return a string representing the notification channel id or null to use the default channel ({@link #createNotificationChannel})
     */
    @Nullable @WorkerThread String resolveNotificationChannelId(@NonNull AlertData alert);
}
