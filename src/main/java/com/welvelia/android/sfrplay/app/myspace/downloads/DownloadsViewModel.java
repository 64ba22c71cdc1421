package com.welvelia.android.sfrplay.app.myspace.downloads;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.content.CompositeContent;
import com.dalrera.android.tv.v2.model.content.ContainerContent;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.download.Download;
import com.dalrera.android.tv.v2.model.download.DownloadItem;
import com.dalrera.android.tv.v2.services.DownloadService;
import com.dalrera.android.tv.v2.services.UserService;
import com.welvelia.android.sfrplay.app.services.DownloadPolicy;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;
import com.welvelia.android.sfrplay.exoplayer_v1.DownloadManager;

import java.util.List;

/**
 * View model for the downloads screen; adult and kids profiles see separate download lists.
 */
public class DownloadsViewModel extends AndroidViewModel {

    private DownloadManager downloadManager;
    private UserService userService;
    private DownloadPolicy downloadPolicy;

    /**
     * The DownloadService registered in the application must be a DownloadManager, since the cast
     * fails otherwise and the methods below rely on its extra operations.
     */
    public DownloadsViewModel(Application application) {
        super(application);
        downloadManager = (DownloadManager) ((ServiceProvider) application).getService(DownloadService.class);
        userService = ((ServiceProvider) application).getService(UserService.class);
        downloadPolicy = ((ServiceProvider) application).getService(DownloadPolicy.class);
    }

    /**
     * Obtenir les contenus téléchargés, selon le profil de l'utilisateur
     * @return LiveData sur la liste des {@link DownloadItem} fournie par le downloadManager
     */
    LiveData<List<? extends DownloadItem>> getDownloadedContent() {
        // Same rule as isAdultProfile: only the exact string "adult" gives the full list, null or
        // any other profile type gives the kids list.
        if (TextUtils.equals(userService.getProfileType(), "adult")) {
            return downloadManager.getDownloads();
        } else {
            return downloadManager.getKidsDownloads();
        }
    }

    /**
     * Demarrer le téléchargement du contenu
     * @param content {@link Content} à télécharger
     * @param linkId identifiant du lien de lecture
     * @return {@link Download} associé au téléchargement
     */
    @NonNull
    Download startDownload(Content content, String linkId) {
        return downloadManager.startDownload(content, linkId);
    }

    /**
     * Obtenir l'état du téléchargement d'un contenu
     * @param content {@link Content} à vérifier
     * @return {@link DownloadService.DownloadState}
     * @throws DownloadService.DownloadException si l'état ne peut être obtenu
     */
    DownloadService.DownloadState getDownloadState(Content content) throws DownloadService.DownloadException {
        return downloadManager.getDownloadState(content);
    }

    /**
     * Supprimer un contenu téléchargé
     * @param content {@link Content} à supprimer.
     */
    void deleteDownload(Content content) {
        // CompositeContent is tested before ContainerContent, so a content matching both is
        // deleted as composite; anything else goes to the plain deletion.
        if (content instanceof CompositeContent) {
            downloadManager.deleteCompositeContent((CompositeContent) content);
        } else if (content instanceof ContainerContent) {
            downloadManager.deleteContainerContent((ContainerContent) content);
        } else {
            downloadManager.deleteContent(content);
        }
    }

    /**
     * Mettre en pause tous les téléchargements
     */
    void pauseDownloads() {
        downloadManager.pauseDownloads();
    }

    /**
     * Reprendre tous les téléchargements
     */
    void resumeDownloads() {
        downloadManager.resumeDownloads();
    }

    /**
     * Annuler un telechargement en cours
     * @param content {@link Content} concerné
     */
    void cancelDownload(Content content) {
        downloadManager.cancelDownload(content);
    }

    /**
     * Obtenir l'état des téléchargements
     * @return {@link LiveData} sur un {@link DownloadService.DownloadStatus}
     */
    LiveData<DownloadService.DownloadStatus> getDownloadQueue() {
        return downloadManager.getDownloadStatus();
    }

    /**
     * Obtenir le type de profil de l'utilisateur
     * @return le type
     */
    public String getUserProfileType() {
        return userService.getProfileType();
    }

    /**
     * Whether offline playback is allowed comes from the download policy, separate from device
     * support in isStorageAvailable.
     */
    boolean isOfflineAllowed() {
        return downloadPolicy.isOfflineAllowed();
    }

    boolean isAdultProfile () {
        return TextUtils.equals(userService.getProfileType(), "adult");
    }

    /**
     * Reports whether the download manager supports downloads, not how much free space remains.
     */
    public boolean isStorageAvailable() {
        return downloadManager.isDownloadSupported();
    }
}
