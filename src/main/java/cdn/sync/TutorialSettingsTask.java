/*
 * Fetches tutorial settings for the package, the device locale and the installed major and minor
 * version, then replaces all stored tutorials with either the tablet or the mobile image list.
 * Inside one transaction it deletes the old rows, inserts the list and calls updateLanguage with
 * the locale, the short version and the resolution closest to the device, then returns the list.
 * CdnManager.syncTutorials runs this first and then syncTutorialPictures, which looks rows up by
 * the same locale and short version. Every outcome other than a returned list throws.
 */
package cdn.sync;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.common.api.data.Version;
import com.dalrera.android.services.core.sfr.database.CdnDatabase;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialData;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialSetData;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialSettingsData;
import com.dalrera.android.services.core.sfr.remote.api.CdnService;

import app.cache.service.CacheEventListener;
import app.cdn.error.CdnException;
import core.sfr.R;
import core.sfr.util.ResolutionMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import retrofit2.Response;
import retrofit2.Retrofit;

class TutorialSettingsTask implements Callable<List<WsTutorialData>> {

    private static final Logger LOG = LoggerFactory.getLogger(TutorialSettingsTask.class);

    private final Context context;

    private final Retrofit retrofit;

    private final CdnDatabase database;

    private final CacheEventListener eventTracker;

    private final String packageId;

    private final boolean tablet;

    TutorialSettingsTask(
            @NonNull Context context,
            @NonNull Retrofit retrofit,
            @NonNull CdnDatabase database,
            @NonNull CacheEventListener eventTracker,
            @NonNull String packageId,
            boolean tablet) {
        this.context = context;
        this.retrofit = retrofit;
        this.database = database;
        this.eventTracker = eventTracker;
        this.packageId = packageId;
        this.tablet = tablet;
    }

    /**
     * Negative codes go under value type 3, keeping a missing body and a database failure apart
     * from HTTP codes under value type 0.
     */
    private static final int ERROR_NO_DATA = -1;

    private static final int ERROR_EXCEPTION = -2;

    @WorkerThread
    @Override
    public List<WsTutorialData> call() throws Exception {
        String deviceLocale = ResolutionMatcher.getDeviceLocale();
        Version version = Version.fromInstalledPackage(context);
        // Without a version, the call throws before any request or event, so syncTutorials skips
        // the picture sync.
        if (version == null) {
            throw new Exception();
        }

        Event.Builder eventBuilder = Event.builder()
                .setWsType(context.getString(R.string.dalrera_core_sfr_tag_tutorial_settings))
                .putKeyValue(CdnManager.PARAM, String.format(Locale.US, context.getString(R.string.dalrera_core_sfr_tag_tutorial_settings_info_success), deviceLocale, version));

        try {
            Response<WsTutorialSettingsData> response = retrofit.create(CdnService.class)
                    .fetchTutorialSettings(packageId, deviceLocale, version.majorNumber, version.minorNumber)
                    .execute();

            if (response.isSuccessful()) {
                WsTutorialSettingsData data = response.body();
                if (data != null) {
                    // The tablet flag set at construction chooses which set of images and sizes is
                    // stored.
                    WsTutorialSetData wsTutorialSetData = tablet ? data.getTablet() : data.getMobile();
                    List<WsTutorialData> list = wsTutorialSetData.getImageList();
                    database.beginTransaction();
                    try {
                        // Runs in order: delete, insert, then updateLanguage, so the newly
                        // inserted rows exist when updateLanguage runs.
                        database.getTutorialDao().deleteAll();
                        database.getTutorialDao().insertAll(list);
                        database.getTutorialDao().updateLanguage(deviceLocale, version.toShortString(), ResolutionMatcher.selectClosestResolution(context, wsTutorialSetData.getSize()));
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        eventTracker.onEvent(eventBuilder.setResult(1).setValueType(3, ERROR_EXCEPTION).build());
                    } finally {
                        database.endTransaction();
                    }
                    eventTracker.onEvent(eventBuilder.setResult(0).build());
                    return list;
                } else {
                    eventTracker.onEvent(eventBuilder.setResult(1).setValueType(3, ERROR_NO_DATA).build());
                }
            } else {
                eventTracker.onEvent(eventBuilder.setResult(1).setValueType(0, response.code()).build());
            }
        } catch (IOException e) {
            // The event carries the stack trace before the error is wrapped and rethrown.
            eventTracker.onEvent(eventBuilder.setResult(1).setSuccess().setStack(e).build());
            throw new CdnException(e);
        }

        // Reached only after a non-success response or an empty body, and the exception propagates
        // through syncTutorials.
        throw new Exception();
    }
}
