package com.welvelia.android.sfrplay.app.myspace.settings;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.welvelia.android.sfrplay.app.services.ServiceProvider;
import com.dalrera.android.tv.v2.services.DownloadService;
import com.dalrera.android.tv.v2.services.UserService;
import com.welvelia.android.sfrplay.PlayApplication;
import com.welvelia.android.sfrplay.R;
import com.welvelia.android.sfrplay.exoplayer_v1.DownloadManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * View model for the settings screen, built on PlayApplication, which provides both the services
 * and the SettingsItems component.
 */
public class SettingsViewModel extends AndroidViewModel {

    private static final org.slf4j.Logger logger = LoggerFactory.getLogger(SettingsViewModel.class);

    private UserService settingsService;
    private DownloadManager playerManager;
    private LiveData<UserService.UserInfo> settingsLiveData;

    public SettingsViewModel(Application application) {
        super(application);
        // The cast requires the application to be a PlayApplication, and the DownloadService it
        // returns must be a DownloadManager.
        PlayApplication playApplication = ((PlayApplication) application);
        settingsService = playApplication.getService(UserService.class);
        playerManager = (DownloadManager) playApplication.getService(DownloadService.class);
    }

    /**
     * Récupérer les informations de l'utilisateur
     * @return {@link LiveData} sur un {@link UserService.UserInfo}
     */
    @NonNull
    @UiThread
    LiveData<UserService.UserInfo> getSettings() {
        // The user info LiveData is requested once and kept, so every observer shares the same
        // instance.
        if (settingsLiveData == null) {
            settingsLiveData = settingsService.getUserInfo();
        }
        return settingsLiveData;
    }

    /**
     * Récupérer la liste des items d'action disponibles dans les paramètres.
     * L'item des téléchargements est retiré si les downloads ne sont pas supportés
     * @return une liste d'items
     */
    List<SettingsItems.Item> getSettingsItems() {
        List<SettingsItems.Item> listItems = ((PlayApplication) getApplication()).getComponent(SettingsItems.class).getItems((ServiceProvider) getApplication());
        // When downloads are unsupported a filtered copy is returned; otherwise the component's
        // list is returned as is, not copied.
        if (!playerManager.isDownloadSupported()) {
            return removeDownloadsEntry(listItems);
        } else {
            return listItems;
        }
    }

    /**
     * Retirer l'item 'Téléchargements' d'une liste d'items
     * @param items liste à filtrer
     * @return liste filtrée
     */
    private List<SettingsItems.Item> removeDownloadsEntry(List<SettingsItems.Item> items) {
        List<SettingsItems.Item> result = new ArrayList<SettingsItems.Item>();
        for (SettingsItems.Item item : items) {
            // Items are matched by label resource id, so every item carrying the downloads label
            // is dropped and the order of the rest is kept.
            if (item.labelResId != R.string.myspace_account_settings_downloads_label) {
                result.add(item);
            }
        }
        return result;
    }
}
