/*
 * Fetches application data for the current package and device locale from the CDN service, and
 * stores the returned list through the application DAO. CdnManager builds the task with its shared
 * Retrofit client, database and event listener, and calls run on a worker thread. Each outcome
 * (stored list, empty body, HTTP error or network failure) is reported as one event on the
 * listener. No exception leaves run.
 */
package cdn.sync;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.core.sfr.database.CdnDatabase;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsApplicationData;
import com.dalrera.android.services.core.sfr.remote.api.CdnService;

import app.cache.service.CacheEventListener;
import core.sfr.R;
import core.sfr.util.ResolutionMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;
import retrofit2.Retrofit;

class ApplicationDataTask implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationDataTask.class);

    private final Context context;

    private final Retrofit retrofit;

    private final CdnDatabase database;

    private final CacheEventListener eventTracker;

    private final String packageId;

    ApplicationDataTask(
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

    @WorkerThread
    @Override
    public void run() {
        // The locale is read once, so the request and the event's parameter describe the same
        // locale.
        String locale = ResolutionMatcher.getDeviceLocale();
        Event.Builder eventBuilder = Event.builder()
                .setWsType(context.getString(R.string.dalrera_core_sfr_tag_application))
                .putKeyValue(CdnManager.PARAM, String.format(Locale.US, context.getString(R.string.dalrera_core_sfr_tag_application_info), locale));
        try {
            // execute performs the call synchronously on the calling thread, which is why run
            // belongs on a worker thread.
            Response<List<WsApplicationData>> response = retrofit.create(CdnService.class)
                    .fetchApplicationData(packageId, locale)
                    .execute();
            if (response.isSuccessful()) {
                List<WsApplicationData> applicationDataList = response.body();
                if (applicationDataList != null) {
                    database.getApplicationDao().insert(applicationDataList);
                    eventTracker.onEvent(eventBuilder.setResult(0).build());
                } else {
                    eventTracker.onEvent(eventBuilder.setResult(0).build());
                }
            } else {
                // HTTP failures record the status code under value type 0; for example, a 404
                // response produces value 404.
                eventTracker.onEvent(eventBuilder.setResult(1).setValueType(0, response.code()).build());
            }
        } catch (IOException e) {
            // Network I/O errors end here after the event is sent, so run returns normally to its
            // caller.
            eventTracker.onEvent(eventBuilder.setResult(1).setSuccess().build());
        }
    }
}
