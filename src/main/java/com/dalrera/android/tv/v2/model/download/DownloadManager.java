/*
 * Contract for managing downloads per DownloadProfile, usually together with a Playback. Of the
 * four methods that return LiveData, three wrap a Result whose error side is DownloadException or
 * Exception. getItems, start and cancel instead report failure by throwing the checked
 * DownloadException. pauseAll, resumeAll, isPaused and hasActiveDownloads take no profile at all.
 */
package com.dalrera.android.tv.v2.model.download;

import android.arch.lifecycle.LiveData;

import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.Result;

import java.util.List;

public interface DownloadManager {

    /**
     * Checked exception with no fields or message of its own, thrown by getItems, start and
     * cancel.
     */
    class DownloadException extends Exception {

    }

    LiveData<Result<DownloadGroup, Exception>> observeProfiles(Playback playback);

    LiveData<DownloadItem> observeItem(DownloadProfile profile, Playback playback);

    List<DownloadItem> getItems(DownloadProfile profile) throws DownloadException;

    void start(DownloadProfile profile, Playback playback, DownloadGroup drms) throws DownloadException;

    void update(DownloadProfile profile, DownloadItem item);

    LiveData<Result<DownloadItem, DownloadManager.DownloadException>> enqueue(DownloadProfile profile, Playback playback, DownloadGroup drmList);

    void cancel(DownloadProfile profile) throws DownloadManager.DownloadException;

    void delete(DownloadProfile profile, Playback playback);

    LiveData<Result<List<DownloadItem>, DownloadManager.DownloadException>> observeItems(DownloadProfile profile);

    boolean hasActiveDownloads();

    void pauseAll();

    boolean isPaused();

    void resumeAll();
}
