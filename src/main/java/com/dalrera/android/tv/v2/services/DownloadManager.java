/*
 * Exposes the current download as LiveData with pause, resume and delete calls; pause and resume
 * name no item, unlike deleteDownload.
 */
package com.dalrera.android.tv.v2.services;

import android.arch.lifecycle.LiveData;
import com.dalrera.android.tv.v2.model.content.ContentItem;
import com.dalrera.android.tv.v2.model.download.Download;

/**
 * The running download queue, as seen by the download notification.
 */
public interface DownloadManager {

    LiveData<Download> getCurrentDownload();

    void pauseDownload();

    void resumeDownload();

    void deleteDownload(ContentItem item);
}
