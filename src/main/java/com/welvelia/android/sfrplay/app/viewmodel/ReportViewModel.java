/*
 * Exposes a set of public string keys and forwards ReportEvent objects to the application's
 * ReportService. It also has a static helper that maps a download quality to a short label.
 * Callers build the event and pass it to saveSettings, which sends it through the service fetched
 * once in the constructor.
 */
package com.welvelia.android.sfrplay.app.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.download.DownloadQuality;
import com.dalrera.android.tv.v2.model.report.ReportEvent;
import com.dalrera.android.tv.v2.service.ReportService;
import com.welvelia.android.sfrplay.app.services.ServiceProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportViewModel extends AndroidViewModel {

    /**
     * Public constants for callers to use; no code in this class reads them.
     */
    public static final String ABOUT = "about";
    public static final String CONTENT_DETAILS = "content_details";

    public static final String KIDS_HOME = "kids_home";
    public static final String KIDS_DOWNLOADS = "kids_downloads";
    public static final String VOD_DOWNLOAD = "vod_download";
    public static final String VOD_DOWNLOAD_QUALITY = "vod_download_quality";
    public static final String REPLAY_DOWNLOAD = "replay_download";
    public static final String REPLAY_DOWNLOAD_QUALITY = "replay_download_quality";

    public static final String LOGIN = "login";
    public static final String CONFIRM_PASSWORD = "confirm_password";
    public static final String WELCOME = "welcome";




    public static final String HOME = "home";
    public static final String EXPLORE = "explore";

    public static final String ON_DEMAND_DISCOVER = "on_demand_discover";

    public static final String ON_DEMAND_MY_CHANNELS = "on_demand_my_channels";

    public static final String ON_DEMAND_ALL_CHANNELS = "on_demand_all_channels";



    public static final String REPLAY = "replay";
    public static final String REPLAY_CATALOG = "replay_catalog";


    public static final String LIVE = "live";
    public static final String MINI_EPG = "mini_epg";
    public static final String EPG = "epg";

    public static final String SEARCH = "search";

    public static final String MY_SPACE = "my_space";
    public static final String CONTINUE_WATCHING = "continue_watching";
    public static final String FAVORITES = "favorites";

    public static final String DOWNLOADS = "downloads";

    public static final String SETTINGS = "settings";
    public static final String CONNECTED_DEVICES = "connected_devices";

    public static final String RECOMMENDATIONS = "recommendations";

    public static final String MAGIC_NUMBER = "magic_number";
    public static final String DOWNLOAD_SETTINGS = "download_settings";

    public static final String SETTINGS_KIDS = "settings_kids";
    public static final String SETTINGS_KIDS_SECRET_CODE = "settings_kids_secret_code";

    public static final String RESET = "reset";


    private static final Logger LOG = LoggerFactory.getLogger(ReportViewModel.class);
    /**
     * Despite its name, this holds the ReportService that every event goes through.
     */
    private ReportService settingsRepository;

    public ReportViewModel(Application application) {
        super(application);
        settingsRepository = ((ServiceProvider) getApplication()).getService(ReportService.class);
    }

    /**
     * Forwards the event unchanged; any queuing or failure handling happens inside
     * ReportService.send.
     */
    public void saveSettings(ReportEvent settings) {
        settingsRepository.send(settings);
    }

    public static String getQualityLabel(@NonNull DownloadQuality quality) {
        switch (quality) {
            case MINIMUM:
                return "low";
            case STANDARD:
                return "standard";
            case MAXIMUM:
                return "high";
        }
        // Reached only for a DownloadQuality constant that none of the three cases handles.
        return "unknown";
    }

}
