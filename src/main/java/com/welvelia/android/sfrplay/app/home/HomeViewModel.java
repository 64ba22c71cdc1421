package com.welvelia.android.sfrplay.app.home;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.dalrera.android.tv.v2.model.Item;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Episode;
import com.dalrera.android.tv.v2.model.content.Video;
import com.dalrera.android.tv.v2.model.download.DownloadInfo;
import com.dalrera.android.tv.v2.model.download.DownloadOptions;
import com.dalrera.android.tv.v2.model.download.DownloadProgress;
import com.dalrera.android.tv.v2.repository.ContentRepository;
import com.dalrera.android.tv.v2.repository.OfflineRepository;
import com.dalrera.android.tv.v2.repository.TvRepository;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ViewModel of the home screen.
 *
 * Gives access to:
 *  - List of items to be displayed {@link Content}
 *  - Favorite and status of contents
 *  - Offline downloads
 */

public class HomeViewModel extends AndroidViewModel {


    private static final Logger logger = LoggerFactory.getLogger(HomeViewModel.class);

    private TvRepository repository;
    private ContentRepository contentRepository;
    private OfflineRepository offlineRepository;


    public HomeViewModel(Application application) {
        super(application);
        this.repository = ((ServiceProvider) getApplication()).getService(TvRepository.class);
        this.contentRepository = ((ServiceProvider) getApplication()).getService(ContentRepository.class);
        // All three repositories come from the same provider, so the application must implement
        // ServiceProvider.
        this.offlineRepository = ((ServiceProvider) getApplication()).getService(OfflineRepository.class);
    }

    /** Get Home Collections */
    public LiveData<List<Content>> getHomeItems() {
        return repository.getHomeContents();
    }

    /** Force refresh */
    void refresh() {
        repository.refreshHomeContents();
    }


    /** Follow Status */

    /**
     * Follow the favorite status for a content
     * @param content content to follow
     * @return data
     */
    LiveData<ContentRepository.FavoriteStatus> getFavoriteStatus(Item content) {
        return contentRepository.getFavoriteStatus(content);
    }

    /**
     * Update favorite status
     * @param content content to follow
     * @param favorite status of the favorite
     */
    void setFavorite(Item content, boolean favorite) {
        // Writes through TvRepository, while getFavoriteStatus reads from ContentRepository. Both
        // are assumed to share the same favorite state.
        repository.setFavorite(content, favorite);
    }

    /**
     * Check if an element is favorite
     * @param content Content to follow
     * @return favorite
     */
    public boolean isFavorite(Item content) {
        return repository.isFavorite(content);
    }

    /**
     * Mettre à jour le statut d'un programme.
     * @param content programme à mettre à jour
     * @param status statut à appliquer
     */
    void setProgramStatus(Content content, Content.UserRating status) {
        repository.setContentStatus(content, status);
    }

    /** Offline part */

    boolean isOfflineAvailable() {
        return offlineRepository.isAvailable();
    }

    public DownloadInfo getDownloadInfo(Content content) {
        return offlineRepository.getDownloadInfo(content);
    }

    public LiveData<DownloadProgress> observeDownloadProgress(Content content) {
        return offlineRepository.getDownloadProgress(content);
    }

    LiveData<List<OfflineRepository.Download>> observeDownloads(Content con) {
        return offlineRepository.getDownloads(con);
    }

    /**
     * Repository failures reach the caller as DownloadException rather than being handled here.
     */
    void startDownload(Content con, DownloadOptions opts) throws OfflineRepository.DownloadException {
        offlineRepository.startDownload(con, opts);
    }

    void removeDownload(Content con) throws OfflineRepository.DownloadException {
        offlineRepository.removeDownload(con);
    }

    void clearDownloads() {
        offlineRepository.clearDownloads();
    }

    void resumeDownloads() {
        offlineRepository.resumeDownloads();
    }

    /** Download content according to its type */
    public void downloadContent(Content content) {
        // Download action
        if (content instanceof Video) {
            offlineRepository.downloadVideo((Video) content);
        } else if (content instanceof Episode) {
            offlineRepository.downloadEpisode((Episode) content);
        } else {
            offlineRepository.downloadContent(content);
        }
    }

    void clearDownload(Content content) {
        offlineRepository.clearDownload(content);
    }
}
