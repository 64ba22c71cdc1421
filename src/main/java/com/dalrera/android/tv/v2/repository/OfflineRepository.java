/*
 * Declares the offline store. It gives per-content download info and progress as values or
 * LiveData, offers calls to start, remove, resume or clear downloads, and has typed shortcuts for
 * videos, episodes and generic contents.
 */
package com.dalrera.android.tv.v2.repository;

import android.arch.lifecycle.LiveData;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Episode;
import com.dalrera.android.tv.v2.model.content.Video;
import com.dalrera.android.tv.v2.model.download.DownloadInfo;
import com.dalrera.android.tv.v2.model.download.DownloadOptions;
import com.dalrera.android.tv.v2.model.download.DownloadProgress;
import java.util.List;

/**
 * Downloaded (offline) contents.
 */
public interface OfflineRepository {

    /**
     * A mutable pair of a content and its progress, with public fields and no constructor, so both
     * fields are null until assigned.
     */
    class Download {
        public Content content;
        public DownloadProgress progress;
    }

    class DownloadException extends Exception {
    }

    boolean isAvailable();

    DownloadInfo getDownloadInfo(Content content);

    LiveData<DownloadProgress> getDownloadProgress(Content content);

    LiveData<List<Download>> getDownloads(Content content);

    /**
     * Starting and removing a download declare the checked DownloadException, so callers must
     * handle failure; the clear and shortcut calls declare none.
     */
    void startDownload(Content content, DownloadOptions options) throws DownloadException;

    void removeDownload(Content content) throws DownloadException;

    void clearDownloads();

    void resumeDownloads();

    void downloadVideo(Video video);

    void downloadEpisode(Episode episode);

    void downloadContent(Content content);

    void clearDownload(Content content);
}
