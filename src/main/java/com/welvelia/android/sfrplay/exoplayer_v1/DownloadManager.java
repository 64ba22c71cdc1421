/*
 * Extends DownloadService with the phone's download operations: observable item lists from
 * getDownloads and getKidsDownloads, starting a download of a content for a link id, reading a
 * content's state, deleting by content shape, and pausing, resuming and cancelling.
 */
package com.welvelia.android.sfrplay.exoplayer_v1;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import com.dalrera.android.tv.v2.model.content.CompositeContent;
import com.dalrera.android.tv.v2.model.content.ContainerContent;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.download.Download;
import com.dalrera.android.tv.v2.services.DownloadService;
import java.util.List;

/**
 * Download service of the phone version backed by the player download support.
 */
public interface DownloadManager extends DownloadService {

    LiveData<List<? extends com.dalrera.android.tv.v2.model.download.DownloadItem>> getDownloads();

    LiveData<List<? extends com.dalrera.android.tv.v2.model.download.DownloadItem>> getKidsDownloads();

    /**
     * Marked NonNull, so implementations must return a Download and callers need no null check.
     */
    @NonNull
    Download startDownload(Content content, String linkId);

    /**
     * Reading a state can fail with DownloadService.DownloadException, which callers must catch or
     * pass on.
     */
    DownloadService.DownloadState getDownloadState(Content content) throws DownloadService.DownloadException;

    void deleteCompositeContent(CompositeContent content);

    void deleteContainerContent(ContainerContent content);

    void deleteContent(Content content);

    void pauseDownloads();

    void resumeDownloads();

    void cancelDownload(Content content);

    boolean isDownloadSupported();
}
