package app.cdn.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.cache.CacheConfig;
import app.android.services.core.modules.cdn.R;
import core.sfr.api.ApplicationApi;
import cdn.sync.CdnManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.dalrera.android.services.core.sfr.api.data.Application;
import com.dalrera.android.services.core.sfr.database.CdnDatabase;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsApplicationData;

import java.util.ArrayList;
import java.util.List;

/**
 * Application repository responsible for Application data lifecycle management.
 */
public class ApplicationRepository implements ApplicationApi {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationRepository.class);

    // Data cache duration is 30 minutes 60 seconds * 1000 (millis) * 30 (minutes) = 30 min duration
    private static final long cacheDurationMs = 60 * 1000 * 30;

    private final CacheConfig appComponents;

    private final CdnDatabase database;

    private final CdnManager remoteSource;

    /**
     * Default constructor
     *
     * @param appComponents Application components.
     * @param database      object used to interact with local data storage for cdn data.
     * @param remoteSource  object used to interact with cdn distant Web Service for synchronization.
     */
    public ApplicationRepository(@NonNull CacheConfig appComponents, @NonNull CdnDatabase database, @NonNull CdnManager remoteSource) {
        this.appComponents = appComponents;
        this.database = database;
        this.remoteSource = remoteSource;
    }

    @Override
    public LiveData<List<Application>> getApplications() {
        // Create a mediator live data that will be returned by this method.
        final MediatorLiveData<List<Application>> result = new MediatorLiveData<>();

        // Get local data from database
        final LiveData<List<WsApplicationData>> liveDbData = database.getApplicationDao().findAll();

        // Wrap that local data to know when it has been updated, the observer
        // is called again each time the stored applications change.

        // Create an observer instance for this task
        final Observer<List<WsApplicationData>> observer = list -> {

            // A null or empty list counts as outdated, so it triggers a sync and posts nothing.
            boolean outdated = list == null || list.isEmpty();

            if (!outdated){
                WsApplicationData application = list.get(0);
                // Only the first row's timestamp is checked, against the current time. So rows
                // older than 30 minutes are judged outdated, whatever the repository's lifetime.
                if (application.getTimestamp() + cacheDurationMs < System.currentTimeMillis()){
                    // Data are outdated, sync need!!!
                    outdated = true;
                }
            }

            // Conversion runs on the disk executor, so postValue is used instead of setValue. The
            // old value stays visible until the new list is posted.
            if (list != null && !list.isEmpty()) {
                final List<Application> applications = new ArrayList<>();
                appComponents.executors.getDiskExecutor().execute(() -> {
                    for (WsApplicationData applicationData : list) {
                        applications.add(new Application(appComponents.context, applicationData));
                    }
                    result.postValue(applications);
                });
            }

            // Stale data is still posted above before the sync starts. The sync writes to the
            // database, which fires this observer again with the fresh rows.
            if (outdated) {
                // Synchronize data because there is none or timestamp is beyond expected duration
                appComponents.executors.getNetworkExecutor().execute(remoteSource::syncApplicationData);
            }

        };

        // finally bind mediator to the db local data
        result.addSource(liveDbData, observer);

        // return result
        return result;
    }

    @Deprecated
    @Override
    public LiveData<String> getCgu() {
        // The document type is chosen from a boolean resource, "tv" on TV builds and "mobile"
        // otherwise.
        String type = appComponents.context.getResources().getBoolean(R.bool.dalrera_common_is_android_tv) ? "tv" : "mobile";
        return getDocument(type, "licenses");
    }

    @Deprecated
    @Override
    public LiveData<String> getMentions() {
        String type = appComponents.context.getResources().getBoolean(R.bool.dalrera_common_is_android_tv) ? "tv" : "mobile";
        return getDocument(type, "mentions");
    }

    @Override
    public LiveData<String> getDocument(final String category, String document) {
        final MediatorLiveData<String> result = new MediatorLiveData<>();

        // The category argument is not used; only the document name reaches the remote source. The
        // URL is fetched on the network executor and delivered once through postValue.
        appComponents.executors.getNetworkExecutor().execute(() -> {
            result.postValue(remoteSource.getMoreInfoUrl(document));
        });

        return result;
    }

    @Override
    public LiveData<String> getDocument(final String category, final String document, @Nullable final String language) {
        final MediatorLiveData<String> result = new MediatorLiveData<>();

        // Same as the two-argument form, but the language, possibly null, is passed through to the
        // remote source.
        appComponents.executors.getNetworkExecutor().execute(() -> result.postValue(remoteSource.getMoreInfoUrl(document, language)));

        return result;
    }
}
