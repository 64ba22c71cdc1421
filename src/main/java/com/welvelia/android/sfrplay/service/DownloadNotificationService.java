/*
 * Keeps a notification in step with the download manager's current download. Each start command
 * observes the current-download LiveData for the service's lifetime. Each non-null value rebuilds
 * a notification whose actions and text follow the download status, and a null value removes the
 * in-progress notification. Action buttons are broadcasts to DownloadNotificationIntentReceiver
 * carrying the button label and item. In-progress and completed states use two separate
 * notification ids. A static count of completed titles, reset by cancelDownloadNotification,
 * switches the completed notification from play/delete buttons to a summary with a see button. On
 * Android O and later the service also runs in the foreground with whichever notification it last
 * posted.
 */
package com.welvelia.android.sfrplay.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.arch.lifecycle.LifecycleService;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.content.ContentItem;
import com.dalrera.android.tv.v2.model.download.Download;
import com.dalrera.android.tv.v2.model.download.DownloadStatus;
import com.dalrera.android.tv.v2.services.DownloadManager;
import com.welvelia.android.sfrplay.R;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.welvelia.android.sfrplay.service.DownloadNotificationIntentReceiver.ACTION_DOWNLOAD;
import static com.welvelia.android.sfrplay.service.DownloadNotificationIntentReceiver.EXTRA_DOWNLOAD_ITEM;
import static com.welvelia.android.sfrplay.service.DownloadNotificationIntentReceiver.EXTRA_MESSAGE;
import static com.welvelia.android.sfrplay.service.DownloadNotificationIntentReceiver.EXTRA_SERIALIZABLE_CONTENT_ITEM;

/**
 * Download service listening to downloadManager for ongoing downloads.
 * When a download is ongoing, this service displays a notification with information about the download
 *
 */
public class DownloadNotificationService extends LifecycleService {

    private static final Logger LOG = LoggerFactory.getLogger(DownloadNotificationService.class);

    /**
     * One channel serves both the placeholder and the progress notifications. On O and later it is
     * created before each notification is built.
     */
    private static final String CHANNEL_ID = "channel_download";

    /**
     * Not used as an id by itself. It is added to the class hash code to form the
     * completed-notification id.
     */
    private static final int NOTIFICATION_ID = 123456;

    // Static on purpose to share this value with static method
    private static int completedCount;

    private DownloadManager downloadManager;
    /**
     * Title of the last item counted as completed. It starts empty, so the first completed item
     * counts, while repeated DOWNLOADED updates for the same title do not.
     */
    private String lastCompletedTitle;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application must implement ServiceProvider. The manager is fetched once per service
        // instance.
        downloadManager = ((ServiceProvider) getApplication()).getService(DownloadManager.class);
        lastCompletedTitle = "";
        // Resets the shared counter whenever a new service instance is created, so counting
        // restarts with it.
        completedCount = 0;
        // Cancels every notification of the app, including a completed summary left over from an
        // earlier run.
        NotificationManagerCompat.from(this).cancelAll();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started with startForegroundService must call startForeground promptly.
            // The empty placeholder satisfies this before any download value arrives. It uses the
            // in-progress id, so the first progress notification replaces it.
            startForeground(getNotificationId(false), buildPlaceholderNotification());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, final int flags, int startId) {
        final LiveData<Download> value = downloadManager.getCurrentDownload();

        // If no download is current at start, the service leaves the foreground at once, and
        // passing true also removes the placeholder.
        if (value.getValue() == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }

        // The observer is tied to the service's lifecycle. LiveData delivers the current value
        // immediately if one is set, then every later change until the service is destroyed.
        value.observe(this, download -> {
            if (download != null) {
                showProgressNotification(download);
            }
            else {
                // A null value means no current download. Only the in-progress notification is
                // removed; a completed one stays.
                NotificationManagerCompat.from(DownloadNotificationService.this).cancel(getNotificationId(false));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                }
            }
        });


        // The restart mode is whatever the base class returns.
        return super.onStartCommand(intent, flags, startId);
    }

    // Notification management

    @RequiresApi(26)
    private void createNotificationChannel() {
        // Default importance, public on the lock screen, lights on and vibration off, with the
        // vibration pattern set to zero delays.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.dalrera_alerting_ui_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.enableLights(true);
        channel.enableVibration(false);
        channel.setVibrationPattern(new long[]{0, 0, 0, 0,0,0,0,0,0});

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // If the system service is unavailable, the channel is simply not created.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds an empty notification used only for the early startForeground call. The channel is
     * ensured first on O and later so the builder's channel id exists.
     */
    protected Notification buildPlaceholderNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        return builder.build();
    }

    /**
     * Builds a fresh notification on every update. setOnlyAlertOnce keeps updates to the same id
     * silent after the first alert, and auto-cancel removes the notification when its body is
     * tapped.
     */
    protected void showProgressNotification(@NonNull Download download) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setColor(getResources().getColor(R.color.theme_color_sfr_red));

        builder.setSmallIcon(R.drawable.play_notification);
        builder.setTicker(getString(R.string.content_detail_download_in_progress));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(true);
        // The title is left unset when the stream has no item.
        if (download.getStream().getItem() != null) {
            builder.setContentTitle(download.getStream().getItem().getTitle());
        }

        int totalSize = download.getTotalSize();
        int percent = download.getProgressInPercent();
        // Multiplying before dividing keeps precision: a total of 500 at 40 percent gives
        // 500*40/100 = 200. Integer division floors, so a total of 333 at 50 percent gives 166.
        int currentSize = totalSize * percent / 100;

        final ContentItem item = download.getStream().getItem();

        // IDLE and PREPARING fall through to DOWNLOADING, so all three show pause and delete
        // buttons and a progress bar.
        switch (download.getStatus()) {
            case IDLE:
            case PREPARING:
                // no break;
            case DOWNLOADING: {

                builder.addAction(R.drawable.ic_media_pause_dark, getString(R.string.content_detail_download_manage_pause),
                        createActionIntent(getBaseContext(), item, R.string.content_detail_download_manage_pause));

                builder.addAction(R.drawable.ic_media_stop_dark, getString(R.string.content_detail_download_manage_delete),
                        createActionIntent(getBaseContext(), item, R.string.content_detail_download_manage_delete));

                // Determinate bar on a 0–100 scale, fed the same percent used in the text.
                builder.setProgress(100, download.getProgressInPercent(), false);
                // From N onward the progress text goes in the sub text; earlier versions use
                // content info. Both use the same string formatted with percent, current size and
                // total size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setSubText(getString(R.string.content_detail_download_progress, percent, currentSize, totalSize));
                }
                else {
                    builder.setContentInfo(getString(R.string.content_detail_download_progress, percent, currentSize, totalSize));
                }

                break;
            }
            // A stopped download offers resume and delete, with text but no progress bar.
            case STOPPED: {

                builder.addAction(R.drawable.ic_media_pause_dark, getString(R.string.content_detail_download_manage_resume),
                        createActionIntent(getBaseContext(), item, R.string.content_detail_download_manage_resume));

                builder.addAction(R.drawable.ic_media_stop_dark, getString(R.string.content_detail_download_manage_delete),
                        createActionIntent(getBaseContext(), item, R.string.content_detail_download_manage_delete));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setSubText(getString(R.string.content_detail_download_progress, percent, currentSize, totalSize));
                }
                else {
                    builder.setContentInfo(getString(R.string.content_detail_download_progress, percent, currentSize, totalSize));
                }

                break;
            }
            case DOWNLOADED: {

                // The count rises only when the title differs from the last counted one, and a
                // null item never counts. For example, completing A, A again, then B leaves the
                // count at 2.
                if (item != null && !TextUtils.equals(lastCompletedTitle, item.getTitle())) {
                    lastCompletedTitle = item.getTitle();
                    completedCount++;
                }

                // A count of 2 shows "one more" with a see button. A count above 2 passes count -
                // 1 as the number of other items, so 4 shows 3. A count of 0 or 1 shows play and
                // delete.
                if (completedCount == 2) {
                    builder.setContentTitle((item != null ? item.getTitle() : "") + " " + getString(R.string.content_detail_download_completed_with_one_more));

                    builder.addAction(R.drawable.ic_media_play_dark, getString(R.string.content_detail_download_manage_see),
                            createActionIntent(getBaseContext(), item, R.string.content_detail_download_manage_see));

                } else if (completedCount > 2) {
                    builder.setContentTitle((item != null ? item.getTitle() : "") + " " + getString(R.string.content_detail_download_completed_with_several_items, completedCount - 1));

                    builder.addAction(R.drawable.ic_media_play_dark, getString(R.string.content_detail_download_manage_see),
                            createActionIntent(getBaseContext(), item, R.string.content_detail_download_manage_see));

                } else {
                    builder.addAction(R.drawable.ic_media_play_dark, getString(R.string.content_detail_download_manage_play),
                            createActionIntent(getBaseContext(), item, R.string.content_detail_download_manage_play));

                    builder.addAction(R.drawable.ic_media_stop_dark, getString(R.string.content_detail_download_manage_delete),
                            createActionIntent(getBaseContext(), item, R.string.content_detail_download_manage_delete));
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setSubText(getString(R.string.content_detail_download_completed));
                }
                else {
                    builder.setContentInfo(getString(R.string.content_detail_download_completed));
                }

                break;
            }
        }

        // Tapping the notification body always sends the play action, whatever the status.
        builder.setContentIntent(createActionIntent(getBaseContext(), item, R.string.content_detail_download_manage_play));

        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        Notification summaryNotification = builder.build();

        // Reset the individual download start notification when download is complete
        if (download.getStatus() == DownloadStatus.DOWNLOADED) {
            // On completion, the in-progress notification is removed before the completed one is
            // posted under its own id.
            manager.cancel(getNotificationId(false));
        }

        // Completed updates use the higher id and all other statuses use the base id. A completed
        // summary and a running download can therefore show together, and each update replaces the
        // previous notification of its kind.
        int notificationId = getNotificationId(download.getStatus() == DownloadStatus.DOWNLOADED);
        manager.notify(notificationId, summaryNotification);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each update makes the newly posted notification the foreground one, including a
            // completed notification.
            startForeground(notificationId, summaryNotification);
        }
    }

    protected PendingIntent createActionIntent(Context context, ContentItem item, int action) {
        // The explicit class means only DownloadNotificationIntentReceiver receives this intent.
        // Since the request code depends only on the action, FLAG_UPDATE_CURRENT makes a newer
        // intent for the same action overwrite the extras of the earlier one.
        Intent intent = new Intent(ACTION_DOWNLOAD).setClass(context, DownloadNotificationIntentReceiver.class);
        intent.putExtra(EXTRA_MESSAGE, context.getString(action));

        if (item != null) {
            // Both the item id and the whole serializable item are attached; the receiver reads
            // only the serializable item.
            intent.putExtra(EXTRA_DOWNLOAD_ITEM, item.getId());
            intent.putExtra(EXTRA_SERIALIZABLE_CONTENT_ITEM, item);
        }

        // The action's string id is the request code, so each action keeps its own pending intent
        return PendingIntent.getBroadcast(context, action, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Provide notification Id, higher id when completed.
     */
    @android.support.annotation.AnyThread
    private static int getNotificationId(boolean completed) {
        // Ids come from the class object's hash code, so they stay fixed within one process.
        // Adding NOTIFICATION_ID keeps the two ids distinct even if the sum wraps.
        if (completed) {
            return NOTIFICATION_ID + DownloadNotificationService.class.hashCode();
        }
        else {
            return DownloadNotificationService.class.hashCode();
        }
    }

    /**
     * From O onward the service must be started as a foreground service, which onCreate honours by
     * calling startForeground.
     */
    public static void startNotificationService(Context context) {
        Intent intent = new Intent(context, DownloadNotificationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        }
        else {
            context.startService(intent);
        }
    }

    /**
     * Static so the receiver can call it without a service instance. It cancels only the completed
     * notification and resets the shared counter, so the next completion starts a fresh count.
     */
    public static void cancelDownloadNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(getNotificationId(true));
        completedCount = 0;
    }
}
