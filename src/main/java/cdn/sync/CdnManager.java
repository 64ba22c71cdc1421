/*
 * Coordinates CDN synchronization for the host app. It owns one Retrofit client built from the
 * settings and passes it, together with the shared database, event listener and a package id, to
 * short-lived task objects. Each task fetches one kind of data and writes it to the database.
 * Every task runs synchronously on the caller's thread. Tutorial settings are guarded so that only
 * one sync runs at a time, and they are followed by picture downloads for the stored tutorials.
 * More-info settings are fetched until an attempt sets the loaded flag, and getMoreInfoUrl syncs
 * them before building a URL from the stored entry.
 */
package cdn.sync;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;

import com.dalrera.android.services.common.api.data.Version;
import com.dalrera.android.services.core.sfr.database.CdnDatabase;
import com.dalrera.android.services.core.sfr.database.MoreInfo;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashPicture;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsSplashSettingsData;
import com.dalrera.android.services.core.sfr.internal.data.cdn.WsTutorialData;

import app.cache.CacheConfig;
import app.cache.service.CacheEventListener;
import app.config.ApiKeys;
import core.sfr.R;
import core.sfr.util.ResolutionMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Manager intended to synchronize Cdn data
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CdnManager {

    /**
     * A package name ending in this suffix maps to the same CDN package id as the name without it.
     */
    private static final String DEV_SUFFIX = ".dev";

    private static final Logger LOG = LoggerFactory.getLogger(CdnManager.class);

    /**
     * Key under which tasks store their request parameter in events.
     */
    static final String PARAM = "param";

    /**
     * Size limit in bytes for downloaded pictures. Tasks store a picture only when its byte array
     * is strictly shorter, so 999999 bytes is kept and 1000000 bytes is rejected.
     */
    static final int MAX_PICTURE_SIZE = 1000000;

    private final Retrofit retrofit;

    private final CdnDatabase database;

    private final CacheConfig context;

    private final CacheEventListener eventTracker;

    /**
     * Non-null only while a syncTutorials call is running its task; it is read and written under
     * this object's monitor.
     */
    private TutorialSettingsTask tutorialTask;

    /**
     * Set after a more-info fetch attempt, whether it succeeded or failed. resetMoreInfo clears it
     * from the main thread while worker threads read it, so it is atomic.
     */
    private final AtomicBoolean moreInfoLoaded = new AtomicBoolean(false);

    /**
     * Serializes syncMoreInfo, so the flag check, the fetch and the flag update act as one step
     * across worker threads.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * When okClientBuilder is null a default OkHttp client is built; the base URL comes from
     * the settings' name, or ApiKeys.getApiKey(1) when it is empty.
     */
    public CdnManager(@NonNull CacheConfig context, @NonNull CdnDatabase database, @Nullable OkHttpClient.Builder okClientBuilder, @NonNull CacheEventListener eventTracker) {
        this.context = context;
        this.database = database;
        this.eventTracker = eventTracker;

        // Gson converts the JSON bodies of every CdnService call made through this client; the
        // OkHttp client is built once here and shared by all tasks.
        this.retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(context.name.isEmpty() ? ApiKeys.getApiKey(1) : context.name)
                .client((okClientBuilder != null ? okClientBuilder : new OkHttpClient.Builder()).build())
                .build();
    }

    /**
     * Strips a trailing ".dev"; for example, "a.b.dev" becomes "a.b", while "a.b" is returned
     * unchanged. A null package name passes through.
     */
    private String getPackageId() {
        String packageId = context.context.getPackageName();
        if (packageId != null && packageId.endsWith(DEV_SUFFIX)) {
            packageId = packageId.substring(0, packageId.length() - DEV_SUFFIX.length());
        }
        return packageId;
    }

    @WorkerThread
    public void syncSplashPicture(@NonNull WsSplashSettingsData splashSettings, @NonNull WsSplashPicture splashPicture) {
        // Runs synchronously; the task itself skips pictures that are already stored or whose
        // language does not match.
        new SplashPictureTask(context.context, retrofit, database, eventTracker, getPackageId(), splashSettings, splashPicture).run();
    }

    @WorkerThread
    @Nullable
    public WsSplashSettingsData syncSplashSettings() {
        // The task reports its outcome only as events, so the stored settings are read back
        // afterward. The result may be older settings after a failed fetch, or null when none are
        // stored.
        new SplashSettingsTask(context.context, retrofit, database, eventTracker, getPackageId()).run();
        return database.getSplashSettingsDao().getSettings();
    }

    @MainThread
    public void resetMoreInfo() {
        // Clearing the flag lets the next syncMoreInfo call fetch again.
        moreInfoLoaded.set(false);
    }

    @WorkerThread
    public void syncTutorials(boolean isTablet) throws Exception  {
        // The check and the assignment happen under the monitor, but the task runs outside it so a
        // long network call does not block other callers. A caller that finds a task already
        // running returns at once without waiting for it.
        final boolean taskAlreadyRunning;
        synchronized (this) {
            taskAlreadyRunning = tutorialTask != null;
            if (!taskAlreadyRunning) {
                tutorialTask = new TutorialSettingsTask(context.context, retrofit, database, eventTracker, getPackageId(), isTablet);
            }
        }

        if (taskAlreadyRunning == false) {
            try {
                // If call throws, the pictures are not synced and the exception reaches the
                // caller, but finally still clears the field so a later call can start again.
                tutorialTask.call();
                syncTutorialPictures(isTablet);
            } finally {
                synchronized (this) {
                    tutorialTask = null;
                }
            }
        }
    }

    @WorkerThread
    public void syncApplicationData() {
        new ApplicationDataTask(context.context, retrofit, database, eventTracker, getPackageId()).run();
    }

    @WorkerThread
    public void syncTutorialPictures(boolean isTablet) {
        // Tutorials are looked up by device locale and short version string, the same values
        // TutorialSettingsTask passes to updateLanguage.
        String locale = ResolutionMatcher.getDeviceLocale();
        Version version = Version.fromInstalledPackage(context.context);
        // Without an installed version there is no key to look up, so nothing is downloaded.
        if (version == null) {
            return;
        }
        List<WsTutorialData> tutorials = database.getTutorialDao().getTutorials(locale, version.toShortString());
        if (tutorials != null) {
            for (WsTutorialData tutorial : tutorials) {
                // Picture tasks run one after another on this thread; each one reports its own
                // outcome and does not throw on network errors.
                new TutorialPictureTask(context.context, retrofit, database, eventTracker, getPackageId(), tutorial, isTablet).run();
            }
        }
    }

    @WorkerThread
    public void syncMoreInfo(boolean force) {
        // Taking the lock before reading the flag keeps the check and the later set together.
        lock.lock();
        try {
            // Skipped when force is set and entries are already stored
            if (!moreInfoLoaded.get() && !(force && database.getMoreInfoDao().count() > 0)) {
                new MoreInfoTask(context.context, retrofit, database, eventTracker, getPackageId()).call();
                moreInfoLoaded.set(true);
            }
        } catch (Exception e) {
            // A failed attempt also sets the flag, so later calls do not retry until resetMoreInfo
            // is called.
            moreInfoLoaded.set(true);
        } finally {
            lock.unlock();
        }
    }

    @WorkerThread
    public String getMoreInfoUrl(String file) {
        return getMoreInfoUrl(file, ResolutionMatcher.getDeviceLocale());
    }

    @WorkerThread
    public String getMoreInfoUrl(String file, @Nullable String deviceLocale) {
        Version version = Version.fromInstalledPackage(context.context);
        if (version == null) {
            return null;
        }

        // With force set, stored entries are used without a new request, as long as the flag is
        // still clear.
        syncMoreInfo(true);
        MoreInfo moreInfo = database.getMoreInfoDao().findLatest(file, version.toShortString());
        if (moreInfo == null) {
            return null;
        }

        // An explicit locale takes precedence, and null falls back to the device locale. A null
        // match means no available language fits, so no URL is built.
        String locale = ResolutionMatcher.selectAvailableResolution(moreInfo.language, moreInfo.languageDefault, deviceLocale != null ? deviceLocale : ResolutionMatcher.getDeviceLocale());
        if (locale == null) {
            return null;
        }

        // The resource pattern combines the base URL, the package id, the entry's version, the
        // chosen locale and the file name.
        return String.format(Locale.US, context.context.getString(R.string.dalrera_core_sfr_more_info_url), retrofit.baseUrl(), getPackageId(), moreInfo.version, locale, moreInfo.file);
    }
}
