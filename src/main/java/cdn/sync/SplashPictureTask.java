/*
 * Downloads one splash picture and stores its bytes through the splash settings DAO; the splash
 * settings supply the picture's file name and resolution. run returns without a request when a
 * matching picture is already stored, or when the picture's language is not the one the settings
 * select for the device. Otherwise it issues one synchronous request and reports one event for the
 * outcome. The downloaded bytes are also written into the caller's splashPicture object.
 */
package cdn.sync;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.core.sfr.database.CdnDatabase;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashPicture;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData;
import com.dalrera.android.services.core.sfr.remote.api.CdnService;

import app.cache.service.CacheEventListener;
import core.sfr.R;
import core.sfr.util.ResolutionMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;

class SplashPictureTask implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(SplashPictureTask.class);

    private final Context context;

    private final Retrofit retrofit;

    private final CdnDatabase database;

    private final CacheEventListener eventTracker;

    private final String packageId;

    private final WsSplashSettingsData splashSettings;

    private final WsSplashPicture splashPicture;

    SplashPictureTask(
            @NonNull Context context,
            @NonNull Retrofit retrofit,
            @NonNull CdnDatabase database,
            @NonNull CacheEventListener eventTracker,
            @NonNull String packageId,
            @NonNull WsSplashSettingsData splashSettings,
            @NonNull WsSplashPicture splashPicture) {
        this.context = context;
        this.retrofit = retrofit;
        this.database = database;
        this.eventTracker = eventTracker;
        this.packageId = packageId;
        this.splashSettings = splashSettings;
        this.splashPicture = splashPicture;
    }

    /**
     * True only when the language selected from the settings' list equals this picture's language;
     * a null selection counts as no match.
     */
    private boolean matchesLanguage() {
        String matchingLanguage = ResolutionMatcher.selectResolution(splashSettings.getLanguage());
        return matchingLanguage != null && matchingLanguage.equals(splashPicture.language);
    }

    /**
     * A picture counts as stored only when a row matches all four values: index, version, language
     * and orientation. A different version of the same index is therefore downloaded again.
     */
    private boolean isPictureStored() {
        return database.getSplashSettingsDao().countPictures(splashPicture.index, splashPicture.version, splashPicture.language, splashPicture.orientation) != 0;
    }
    /**
     * In this task ERROR_NO_DATA reports an oversized picture and ERROR_EXCEPTION reports a
     * missing body.
     */
    private static final int ERROR_NO_DATA = -1;

    private static final int ERROR_EXCEPTION = -2;

    @WorkerThread
    @Override
    public void run() {
        // Because of short-circuiting, matchesLanguage is evaluated only when no stored picture
        // was found.
        boolean shouldDownload = !isPictureStored() && matchesLanguage();
        if (!shouldDownload) {
            return;
        }

        // The picture's index selects the image name from the settings' list, so it must be within
        // that list's range. The resource pattern combines the name with the orientation.
        String filePath = String.format(Locale.US, context.getString(R.string.dalrera_core_sfr_splash_picture_file), splashPicture.orientation, splashSettings.getImages().get(splashPicture.index));
        // Chooses the resolution closest to the device from the sizes the settings offer.
        String resolution = ResolutionMatcher.selectClosestResolution(context, splashSettings.getSize());

        Event.Builder eventBuilder = Event.builder()
                .setWsType(context.getString(R.string.dalrera_core_sfr_tag_splash_picture))
                .putKeyValue(CdnManager.PARAM, filePath);

        try {
            Response<ResponseBody> response = retrofit.create(CdnService.class)
                    .fetchSplashPicture(packageId, splashPicture.version, splashPicture.language, resolution, filePath)
                    .execute();
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    // The bytes are assigned before the size check, so the caller's object holds
                    // them even when they are rejected.
                    splashPicture.image = body.bytes();
                    // A strict less-than comparison: exactly MAX_PICTURE_SIZE bytes is rejected.
                    if (splashPicture.image.length < CdnManager.MAX_PICTURE_SIZE) {
                        database.getSplashSettingsDao().insertPicture(splashPicture);
                        eventTracker.onEvent(eventBuilder.setResult(0).build());
                    } else {
                        eventTracker.onEvent(eventBuilder.setResult(1).setValueType(3, ERROR_NO_DATA).build());
                    }
                } else {
                    eventTracker.onEvent(eventBuilder.setResult(1).setValueType(3, ERROR_EXCEPTION).build());
                }
            } else {
                eventTracker.onEvent(eventBuilder.setResult(1).setValueType(0, response.code()).build());
            }
        } catch (IOException e) {
            // Network errors are reported with their stack trace and are not rethrown.
            eventTracker.onEvent(eventBuilder.setResult(1).setSuccess().setStack(e).build());
        }
    }
}
