/*
 * Handles broadcasts from the download notification's action buttons. It reads the button label
 * sent as a string extra, compares it with the localized action labels, and either drives the
 * download manager or starts a screen. The content item arrives as a serializable extra. The play
 * and see actions also remove the completed-download notification through
 * DownloadNotificationService, while delete clears every notification of the app.
 */
package com.welvelia.android.sfrplay.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.content.ContentItem;
import com.dalrera.android.tv.v2.services.DownloadManager;
import com.welvelia.android.sfrplay.PlayContentDetailActivity;
import com.welvelia.android.sfrplay.PlayMain;
import com.welvelia.android.sfrplay.R;
import com.welvelia.android.sfrplay.app.services.DownloadPolicy;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Intent receiver for the actions of the download notification
 *
 */
public class DownloadNotificationIntentReceiver extends BroadcastReceiver {

    /**
     * Action name and extra keys are shared with DownloadNotificationService, which builds the
     * intents this receiver gets.
     */
    public static final String ACTION_DOWNLOAD = "com.welvelia.android.sfrplay.service.ACTION_DOWNLOAD";
    public static final String EXTRA_MESSAGE = "com.welvelia.android.sfrplay.service.MESSAGE";
    public static final String EXTRA_DOWNLOAD_ITEM = "com.welvelia.android.sfrplay.service.DOWNLOAD_ITEM";
    public static final String EXTRA_SERIALIZABLE_CONTENT_ITEM = "com.welvelia.android.sfrplay.service.SERIALIZABLE_CONTENT_ITEM";

    private static final Logger LOG = LoggerFactory.getLogger(DownloadNotificationIntentReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {

        // The application context must implement ServiceProvider, or this cast throws before any
        // action is handled.
        final DownloadManager downloadManager = ((ServiceProvider) context.getApplicationContext()).getService(DownloadManager.class);

        intent.getAction();
        final String message = intent.getStringExtra(EXTRA_MESSAGE);
        // item stays null when the intent has no extras or no item was attached. Delete and play
        // then pass null on.
        ContentItem item = null;

        if (intent.getExtras() != null) {
            item = (ContentItem) intent.getExtras().getSerializable(EXTRA_SERIALIZABLE_CONTENT_ITEM);
        }

        // Matching is by the displayed label, which the sender resolved from the same string
        // resources. A message that equals none of the five labels falls through every branch, and
        // the broadcast does nothing.
        if (TextUtils.equals(message, context.getString(R.string.content_detail_download_manage_pause))) {
            downloadManager.pauseDownload();

        } else if (TextUtils.equals(message, context.getString(R.string.content_detail_download_manage_delete))) {
            // After deleting, every notification this app posted is cancelled, not only the
            // download ones.
            downloadManager.deleteDownload(item);
            NotificationManagerCompat.from(context).cancelAll();

        } else if (TextUtils.equals(message, context.getString(R.string.content_detail_download_manage_resume))) {
            downloadManager.resumeDownload();

        } else if (TextUtils.equals(message, context.getString(R.string.content_detail_download_manage_play))) {
            // Uses the application context because a broadcast receiver has no activity to start
            // from. The completed notification is removed afterwards.
            PlayContentDetailActivity.start(context.getApplicationContext(), item, true);
            clearDownloadNotification(context);

        } else if (TextUtils.equals(message, context.getString(R.string.content_detail_download_manage_see))) {
            // Looks up DownloadPolicy only for this branch, so its mode is read at the moment the
            // user taps.
            DownloadPolicy manager = ((ServiceProvider) context.getApplicationContext()).getService(DownloadPolicy.class);
            PlayMain.start(context.getApplicationContext(), 1, manager.getMode());
            clearDownloadNotification(context);
        }
    }

    private void clearDownloadNotification(Context context) {
        DownloadNotificationService.cancelDownloadNotification(context);
    }

}
