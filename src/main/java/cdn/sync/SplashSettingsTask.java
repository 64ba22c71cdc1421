/*
 * Fetches the package's splash settings and replaces the stored copy when nothing is stored or the
 * server's version is newer. Inside one transaction it deletes the current settings, calls
 * deletePicturesBefore with the new version, and inserts the new settings only when they pass
 * isValid. No exception leaves run, so CdnManager.syncSplashSettings reads the outcome back from
 * the database. When no update is needed, no event is sent.
 */
package cdn.sync;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.core.sfr.database.CdnDatabase;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData;
import com.dalrera.android.services.core.sfr.remote.api.CdnService;

import app.cache.service.CacheEventListener;
import core.sfr.R;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.Locale;

import retrofit2.Response;
import retrofit2.Retrofit;

class SplashSettingsTask implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(SplashSettingsTask.class);

    private final Context context;

    private final Retrofit retrofit;

    private final CdnDatabase database;

    private final CacheEventListener eventTracker;

    private final String packageId;

    SplashSettingsTask(
            @NonNull Context context,
            @NonNull Retrofit retrofit,
            @NonNull CdnDatabase database,
            @NonNull CacheEventListener eventTracker,
            @NonNull String packageId) {
        this.context = context;
        this.retrofit = retrofit;
        this.database = database;
        this.eventTracker = eventTracker;
        this.packageId = packageId;
    }

    /**
     * ERROR_NO_DATA marks settings that fail isValid, and ERROR_EXCEPTION marks a database error.
     */
    private static final int ERROR_NO_DATA = -1;

    private static final int ERROR_EXCEPTION = -2;

    @WorkerThread
    @Override
    public void run() {
        Event.Builder eventBuilder = Event.builder()
                .setWsType(context.getString(R.string.dalrera_core_sfr_tag_splash_settings));

        try {
            Response<WsSplashSettingsData> response = retrofit.create(CdnService.class)
                    .fetchSplashSettings(packageId)
                    .execute();

            // The transaction opens even for a null body, so the stored settings are compared and
            // possibly deleted before the body is checked.
            if (response.isSuccessful()) {
                WsSplashSettingsData splashSettings = response.body();
                database.beginTransaction();
                try {
                    WsSplashSettingsData currentSplashSettings = database.getSplashSettingsDao().getSettings();
                    // For example, with version 3 stored, a server version 4 triggers the update,
                    // while a server version 3 leaves everything untouched. When nothing is stored
                    // and the body is null, only the delete runs.
                    if (currentSplashSettings == null || (splashSettings != null && splashSettings.getSplashVersion() > currentSplashSettings.getSplashVersion())) {
                        database.getSplashSettingsDao().deleteSettings();
                        if (splashSettings != null) {
                            // This runs before the validity check, so it also happens for settings
                            // that are then rejected.
                            database.getSplashSettingsDao().deletePicturesBefore(splashSettings.getSplashVersionInt());
                            // Invalid settings are not inserted, so after deleteSettings the
                            // database holds no settings and getSettings returns null.
                            if (splashSettings.isValid()) {
                                database.getSplashSettingsDao().insertSettings(splashSettings);
                                eventTracker.onEvent(eventBuilder.setResult(0)
                                        .setInfo(String.format(Locale.US, context.getString(R.string.dalrera_core_sfr_tag_splash_settings_info_success), splashSettings.getSplashVersionInt()))
                                        .build());
                            } else {
                                eventTracker.onEvent(eventBuilder.setResult(1)
                                        .setValueType(3, ERROR_NO_DATA)
                                        .setErrorMessage(String.format(Locale.US, context.getString(R.string.dalrera_core_sfr_tag_splash_settings_info_invalid), splashSettings.getSplashVersionInt()))
                                        .build());
                            }
                        }
                    }
                    // Also commits when no update was needed. Any exception skips this line, so
                    // endTransaction rolls back the deletions.
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    eventTracker.onEvent(eventBuilder.setResult(1).setValueType(3, ERROR_EXCEPTION).build());
                } finally {
                    database.endTransaction();
                }
            } else {
                // HTTP failures record the status code under value type 0.
                eventTracker.onEvent(eventBuilder.setResult(1).setValueType(0, response.code()).build());
            }
        } catch (IOException e) {
            // Network errors are reported with their stack trace and are not rethrown.
            eventTracker.onEvent(eventBuilder.setResult(1).setSuccess().setStack(e).build());
        }
    }
}
