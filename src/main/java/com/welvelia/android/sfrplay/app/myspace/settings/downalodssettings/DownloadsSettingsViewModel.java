/*
 * Backs the download settings screen by forwarding each read and write to the DownloadService,
 * which it gets from the application cast to ServiceProvider. It keeps no state of its own besides
 * that reference. Settings, the Wi-Fi flag and quality are returned synchronously, while the
 * counts and status come as LiveData.
 */
package com.welvelia.android.sfrplay.app.myspace.settings.downalodssettings;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import com.dalrera.android.tv.v2.services.DownloadService;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;

public class DownloadsSettingsViewModel extends AndroidViewModel {

    private DownloadService downloadsService;

    public DownloadsSettingsViewModel(Application application) {
        super(application);
        // A ClassCastException is thrown here if the Application does not implement
        // ServiceProvider.
        downloadsService = ((ServiceProvider) application).getService(DownloadService.class);
    }

    /**
     * Obtenir les paramètres du service liés au téléchargement
     * @return {@link DownloadService.DownloadSettings}
     */
    DownloadService.DownloadSettings getDownloadSettings() {
        return downloadsService.getDownloadSettings();
    }

    /**
     * Demander la mise à jour des paramètres liés au téléchargement
     * @param settings {@link DownloadService.DownloadSettings} à appliquer
     */
    void updateSettings(DownloadService.DownloadSettings settings) {
        // The settings are not cached here, so a later getDownloadSettings call reads them back
        // from the service.
        downloadsService.setDownloadSettings(settings);
    }

    boolean isWifiOnly() {
        return downloadsService.isWifiOnly();
    }

    void setWifiOnly(boolean wifiOnly) {
        downloadsService.setWifiOnly(wifiOnly);
    }

    public DownloadService.DownloadQuality getDownloadQuality() {
        return downloadsService.getDownloadQuality();
    }

    void applyDownloadLimit(DownloadService.DownloadQuality quality, DownloadService.DownloadLimit limit) {
        // Quality and limit are handed to the service together in a single call.
        downloadsService.applyDownloadLimit(quality, limit);
    }

    LiveData<Integer> getFreeSpace() {
        return downloadsService.getDownloadCount();
    }

    LiveData<DownloadService.DownloadStatus> getStorageStatus() {
        // This is the same status LiveData that other screens get from the service's
        // getDownloadStatus.
        return downloadsService.getDownloadStatus();
    }
}
