package com.welvelia.android.sfrplay.app.myspace;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.Result;
import com.dalrera.android.tv.v2.services.ContinueWatchingService;
import com.dalrera.android.tv.v2.services.DownloadService;
import com.dalrera.android.tv.v2.services.SelectionService;
import com.dalrera.android.tv.v2.services.SyncService;
import com.dalrera.android.tv.v2.services.UserService;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;

/**
 * View model for the My Space screen, gathering counters from several services; each field is
 * fetched once from the application in the constructor.
 */
public class MySpaceViewModel extends AndroidViewModel {

    private UserService userService;
    private ContinueWatchingService contentService;
    private SelectionService selectionService;
    private DownloadService downloadManager;
    private SyncService syncService;

    /**
     * The application must implement ServiceProvider, otherwise the casts below throw
     * ClassCastException when the view model is created.
     */
    public MySpaceViewModel(Application application) {
        super(application);
        userService = ((ServiceProvider) application).getService(UserService.class);
        contentService = ((ServiceProvider) application).getService(ContinueWatchingService.class);
        selectionService = ((ServiceProvider) application).getService(SelectionService.class);
        downloadManager = ((ServiceProvider) application).getService(DownloadService.class);
        syncService = ((ServiceProvider) application).getService(SyncService.class);
    }

    /**
     * Obtenir le nombre d'items depuis le service de contenu
     * @return LiveData sur le nombre d'items
     */
    LiveData<Result<Integer, Exception>> getStorageCount() {
        return contentService.getItemCount();
    }

    /**
     * Rafraichir le nombre d'items en interrogeant le service de contenu.
     */
    void refreshStorage() {
        contentService.refreshItemCount();
    }

    /**
     * Obtenir le nombre d'items dans My Selection depuis le service de selection
     * @return LiveData sur le nombre d'items
     */
    public LiveData<Result<Integer, Exception>> getSelectionCount() {
        return selectionService.getSelectionCount();
    }

    /**
     * Rafraichir le nombre d'items dans My Selection en interrogeant le service de selection.
     */
    void refreshSelection() {
        selectionService.refreshSelection();
    }

    /**
     * obtenir le nombre d'item téléchargés, selon le profil de l'utilisateur
     * @return LiveData sur le nombre d'items
     */
    public LiveData<Integer> getDownloadCount() {
        // Only the exact profile type "adult" selects the full count; any other value, including
        // null, falls back to the kids count.
        if (TextUtils.equals(userService.getProfileType(), "adult")) {
            return downloadManager.getDownloadCount();
        } else {
            return downloadManager.getKidsDownloadCount();
        }
    }

    /**
     * Obtenir la livedata indiquant si la synchronisation est active
     * @return LiveData sur un booléen, indiquant si la synchro est active ou non
     */
    LiveData<Boolean> isSyncEnabled() {
        // Returns the service's LiveData directly; nothing is cached here.
        return syncService.isSyncEnabled();
    }
}
