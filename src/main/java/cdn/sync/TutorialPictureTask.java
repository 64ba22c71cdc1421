/*
 * Downloads the picture for one tutorial and writes the bytes into that tutorial's row through the
 * tutorial DAO. run makes no request when the DAO's count for the tutorial's id is nonzero or no
 * installed version is known. Otherwise it sends the device locale, the major and minor version,
 * the tutorial's size and a tablet or mobile file name. One event reports the outcome and no
 * exception leaves run, so CdnManager.syncTutorialPictures continues with the next tutorial.
 */
package cdn.sync;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.common.api.data.Version;
import com.dalrera.android.services.core.sfr.database.CdnDatabase;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialData;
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

class TutorialPictureTask implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(TutorialPictureTask.class);

    private final Context context;

    private final Retrofit retrofit;

    private final CdnDatabase database;

    private final CacheEventListener eventTracker;

    private final String packageId;

    private final WsTutorialData tutorial;

    private final boolean tablet;

    TutorialPictureTask(
            @NonNull Context context,
            @NonNull Retrofit retrofit,
            @NonNull CdnDatabase database,
            @NonNull CacheEventListener eventTracker,
            @NonNull String packageId,
            @NonNull WsTutorialData tutorial,
            boolean tablet) {
        this.context = context;
        this.retrofit = retrofit;
        this.database = database;
        this.eventTracker = eventTracker;
        this.packageId = packageId;
        this.tutorial = tutorial;
        this.tablet = tablet;
    }

    /**
     * True when countTutorials returns a nonzero count for this tutorial's id.
     */
    private boolean isTutorialStored() {
        return database.getTutorialDao().countTutorials(tutorial.getId()) != 0;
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
        // Both conditions must pass; the version lookup happens even when the count check already
        // decided to skip.
        boolean shouldDownload = !isTutorialStored();
        Version version = Version.fromInstalledPackage(context);
        if (!shouldDownload || version == null) {
            return;
        }

        String deviceLocale = ResolutionMatcher.getDeviceLocale();
        // The tablet flag picks which resource pattern formats the tutorial's image name.
        String filePath = String.format(Locale.US, context.getString(tablet ? R.string.dalrera_core_sfr_tutorial_tablet_picture_file : R.string.dalrera_core_sfr_tutorial_mobile_picture_file), tutorial.getImage());

        Event.Builder eventBuilder = Event.builder()
                .setWsType(context.getString(R.string.dalrera_core_sfr_tag_tutorial_picture))
                .putKeyValue(CdnManager.PARAM, filePath);

        try {
            Response<ResponseBody> response = retrofit.create(CdnService.class)
                    .fetchTutorialPicture(packageId, deviceLocale, version.majorNumber, version.minorNumber, tutorial.getSize(), filePath)
                    .execute();

            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    // The bytes are assigned to the in-memory tutorial before the size check, so
                    // it holds them even when they are rejected.
                    tutorial.bitmap = body.bytes();
                    if (tutorial.bitmap.length < CdnManager.MAX_PICTURE_SIZE) {
                        // Writes the bytes into the row with this tutorial's id and passes true as
                        // the third argument.
                        database.getTutorialDao().updateImage(tutorial.getId(), tutorial.bitmap, true);
                        eventTracker.onEvent(eventBuilder.setResult(0).build());
                    } else {
                        eventTracker.onEvent(eventBuilder.setResult(1).setValueType(3, ERROR_NO_DATA).build());
                    }
                } else {
                    eventTracker.onEvent(eventBuilder.setResult(1).setValueType(3, ERROR_EXCEPTION).build());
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
