package app.cdn.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.dalrera.android.services.common.api.data.Version;
import com.dalrera.android.services.core.sfr.api.data.Tutorial;
import com.dalrera.android.services.core.sfr.database.CdnDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import app.cache.CacheConfig;
import core.sfr.api.TutorialApi;
import core.sfr.util.ResolutionMatcher;
import cdn.sync.CdnManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tutorial repository responsible for tutorial data lifecycle management.
 */
public class TutorialRepository implements TutorialApi {

    private static final Logger logger = LoggerFactory.getLogger(TutorialRepository.class);

    private final CacheConfig appComponents;

    private final CdnDatabase database;

    private final CdnManager remoteSource;

    /**
     * Default constructor
     *
     * @param appComponents Application components.
     * @param database       database based on local storage.
     * @param remoteSource   distant Web Service for synchronization.
     */
    public TutorialRepository(@NonNull CacheConfig appComponents, @NonNull CdnDatabase database, @NonNull CdnManager remoteSource) {
        this.appComponents = appComponents;
        this.database = database;
        this.remoteSource = remoteSource;
    }

    @Override
    @UiThread
    public LiveData<List<Tutorial>> getTutorials(boolean forceSync) {
        // Create a mediator live data that will be returned by this method.
        final MediatorLiveData<List<Tutorial>> tutorials = new MediatorLiveData<>();

        // Get current device language
        final String currentLanguage = ResolutionMatcher.getDeviceLocale();

        // Application version, empty if unknown
        Version version = Version.fromInstalledPackage(appComponents.context);
        // An empty string is used when the installed version is unknown, and the DAO query is run
        // with it as-is.
        String versionString = "";
        if (version != null) {
            versionString = version.toShortString();
        }

        final LiveData<List<Tutorial>> tutorialsSource = this.database.getTutorialDao().getTutorialsLiveData(currentLanguage, versionString);

        // Observe the dao to start tutorials sync if needed
        tutorials.addSource(tutorialsSource, new Observer<List<Tutorial>>() {
            @Override
            public void onChanged(@Nullable List<Tutorial> tutorialList) {
                // Empty or null data starts a sync, but no value is posted unless the sync throws.
                // The expected path is that the synced rows re-trigger this observer.
                if ((tutorialList == null) || tutorialList.isEmpty()) {
                    // we do not have tutorial data, execute a synchronization task in background
                    FutureTask<Void> future = new FutureTask<>(new Callable<Void>() {
                        public Void call() throws Exception {
                            try {
                                remoteSource.syncTutorials(forceSync);
                            } catch (Exception ignore) {
                                // A failed sync posts an empty list.
                                tutorials.postValue(new ArrayList<>());
                            }
                            return null;
                        }
                    });
                    appComponents.executors.getNetworkExecutor().execute(future);
                } else {
                    // Incomplete tutorials are not posted. Picture sync is expected to update the
                    // rows so the observer runs again with complete data.
                    if (!allTutorialsCompleted(tutorialList)) {
                        // we have tutorial data but some content is missing ( picture for example)
                        // synchronize data
                        appComponents.executors.getNetworkExecutor().execute(() -> remoteSource.syncTutorialPictures(forceSync));
                    } else {
                        tutorials.postValue(tutorialList);
                    }
                }
            }
        });

        // return the tutorial list containing data changes
        return tutorials;
    }

    /**
     * Returns all tutorials are completed
     *
     * @param tutorials the tutorials to check
     * @return true if all tutorials a completed
     */
    private boolean allTutorialsCompleted(@NonNull List<Tutorial> tutorials) {
        // An empty list counts as complete, but this path is only reached with a non-empty list.
        for (Tutorial tutorial : tutorials) {
            if (!tutorial.isDownloaded()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public LiveData<Bitmap> getPicture(Tutorial tutorial) {
        final MutableLiveData<Bitmap> image = new MutableLiveData<>();
        this.appComponents.executors.getDiskExecutor().execute(() -> {
            try {
                // When there is no image data or OutOfMemoryError is caught, nothing is posted and
                // the LiveData keeps no value.
                final byte[] data = this.database.getTutorialDao().getImage(tutorial.getId());
                if (data != null) {
                    Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                    image.postValue(bm);
                }
            } catch (OutOfMemoryError ignore) {
            }
        });
        return image;
    }
}
