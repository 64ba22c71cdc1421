/*
 * View model that sends Reportable events to the application's EventLogger service and maps
 * download qualities to the short labels used in reports. The logger is looked up once at
 * construction and reused for every report.
 */
package com.welvelia.androidtv.sfrplay.app.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import com.dalrera.android.tv.v2.model.download.DownloadQuality;
import com.dalrera.android.tv.v2.model.report.Reportable;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.welvelia.androidtv.sfrplay.settings.BaseApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportViewModel extends AndroidViewModel {

    /**
     * Public string constants for callers; none of them is read inside this class.
     */
    public static final String FAVORITES = "favorites";

    public static final String VOD_CATALOG = "vod_catalog";

    public static final String REPLAY_CATALOG = "replay_catalog";

    public static final String DISCOVER_CATALOG = "discover_catalog";

    public static final String MYCHANNELS_CATALOG = "mychannels_catalog";

    public static final String ALLCHANNELS_CATALOG = "allchannels_catalog";

    public static final String SEARCH = "search";

    public static final String CONTINUE_WATCHING = "continue_watching";

    /**
     * Logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(ReportViewModel.class);

    private EventLogger reportProvider;

    public ReportViewModel(Application application) {
        super(application);
        // The cast requires the app's Application class to be a BaseApplication, or construction
        // fails with ClassCastException.
        reportProvider = ((BaseApplication) getApplication()).getService(EventLogger.class);
    }

    public void sendReport(Reportable reportable) {
        reportProvider.report(reportable);
    }

    /**
     * Transform a {@link DownloadQuality} into a String description. Especially used for reporting
     */
    public static String toQualityLabel(@NonNull DownloadQuality quality) {
        String qualityLabel;

        // Switching on a null quality throws NullPointerException. Each known constant maps to a
        // fixed label, for example MAXIMUM gives "high", and any other constant falls through to
        // "unknown".
        switch (quality) {
            case MINIMUM:
                qualityLabel = "low";
                break;
            case STANDARD:
                qualityLabel = "standard";
                break;
            case MAXIMUM:
                qualityLabel = "high";
                break;
            default:
                qualityLabel = "unknown";
                break;
        }

        return qualityLabel;
    }
}
