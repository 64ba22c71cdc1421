/*
 * Keeps a local EPG database in step with the back-end and answers guide queries from it. Every
 * query path first calls refreshIfStale, which asks the server for the current database version;
 * when that version differs from the installed one, the archive is downloaded, extracted and
 * swapped in. Two UpdateTracker instances record the outcome of the version check and of the
 * download, and isEpgStale uses them to decide when to try again. Callers observe the current
 * program of a channel through LiveData, and a Timer re-queries every observed channel each minute
 * until no channel has an active observer. Network and database work runs on the network executor,
 * and results are posted back to the LiveData holders.
 */
package app.home.provider;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.cache.CacheRegistry;
import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import app.epg.archive.DatabaseLock;
import app.epg.archive.EpgDatabase;
import app.epg.archive.EpgDbExtractor;
import api.model.ErrorInfo;
import api.model.RequestHeaders;
import app.tv.mapping.ReleaseInfo;
import app.tv.mapping.TvRepository;
import app.tv.mapper.MetadataSource;
import app.tv.mapper.ResponseMapper;
import app.tv.mapper.UpdateTracker;

import com.dalrera.android.tv.gaia.v2.ws.epg.Broadcast;
import com.dalrera.android.tv.gaia.v2.ws.epg.EpgVersion;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.report.ErrorReport;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.epg.model.ChannelPrograms;
import com.dalrera.android.tv.v2.provider.content.StreamProvider;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Provides EPG data from a locally stored database.
 *
 * The EPG version is checked against the back-end; when a new version is published,
 * the database archive is downloaded, extracted and used for program and broadcast queries.
 */

public class EpgProvider implements StreamProvider {

    /**
     * Key under which the local store records the installed EPG version; getVersion, addVersion,
     * removeVersion and observeVersion all use it.
     */
    private static final String EPG_TYPE = "EPG";

    /**
     * Preference file and key that hold the picture base URL; the constructor reads it and
     * applyEpgVersion overwrites it.
     */
    private static final String PREFS_NAME = "sfrplay_epg";
    private static final String PREFS_KEY = "pks.eiau";

    /**
     * Minimum wait of 60000 ms since the last download attempt before isEpgStale reports the EPG
     * as stale.
     */
    private static final long MIN_VERSION_CHECK_MS = 1000L * 60L;
    /**
     * The refresh timer first fires 30000 ms after it starts, then every 60000 ms.
     */
    private static final long REFRESH_INITIAL_DELAY_MS = 1000L*30L;
    private static final long REFRESH_PERIOD_MS = 1000L*60L;
    private static final long EPG_CACHE_TTL_MS = 1000L*60L;

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(EpgProvider.class);
    private Application application;
    private ExecutorProvider executors;
    private GaiaApiClient gaiaClient;
    private ProfileProvider sessionProvider;
    private EventLogger analytics;
    private ErrorReporter errorReporter;
    /**
     * One tracker records the version check and the other records the archive download; both
     * persist in localStore under different keys.
     */
    private UpdateTracker versionStore;
    private UpdateTracker downloadStore;
    private TvRepository localStore;

    /**
     * Lock object passed to the EpgDatabase when it is built.
     */
    private DatabaseLock zipCache = new DatabaseLock();

    private EpgDatabase epgRepository;
    private final AtomicBoolean updating = new AtomicBoolean(false);
    private Timer refreshTimer;

    /**
     * disconnect and clearCaches replace this holder, so observers of an earlier instance receive
     * no further genre lists.
     */
    private MutableLiveData<List<Asset>> genresLiveData = new MutableLiveData<>();
    /**
     * One LiveData per observed channel; the timer walks this map, drops channels that have no
     * active observer, and stops itself when the map is empty.
     */
    private ConcurrentHashMap<Channel, MutableLiveData<Program>> programLiveDataMap = new ConcurrentHashMap<>();

    /**
     * Keyed by channel id and held through weak references, so the garbage collector may drop
     * entries; refreshProgramData reuses an entry only if its program has not ended.
     */
    private ConcurrentHashMap<String, WeakReference<Program>> programCache = new ConcurrentHashMap<>();

    /**
     * Stays "0" until a version is installed; applyEpgVersion compares it with the server's
     * database version, and any difference starts a download.
     */
    private String epgVersion = "0";

    /**
     * Restores the installed version and the stored picture base URL (an empty string if none was
     * saved), then opens the database so that queries made before any sync can still be served.
     */
    public EpgProvider(TvRepository localStore, Application application,
            ExecutorProvider executorProvider,
            GaiaApiClient gaiaClint, ProfileProvider sessionProvider,
            EventLogger eventLogger, ErrorReporter usageErrorV2) {
        this.localStore = localStore;
        this.application = application;
        this.sessionProvider = sessionProvider;
        this.analytics = eventLogger;
        this.errorReporter = usageErrorV2;
        this.gaiaClient = gaiaClint;
        this.executors = executorProvider;

        this.versionStore = new UpdateTracker("gaia.v2.epg_version", localStore);
        this.downloadStore = new UpdateTracker("gaia.v2.epg_download", localStore);

        // Null when no version has been recorded; epgVersion then keeps "0", so the first
        // successful check whose version differs from it downloads the archive.
        ReleaseInfo epg = localStore.getVersion(EPG_TYPE);
        if (epg != null) {
            epgVersion = epg.getVersion();
        }

        epgRepository = new EpgDatabase(application, zipCache);
        epgRepository.setPictureBaseUrl(CacheRegistry.getService(application).readStringOrDefault(PREFS_NAME,PREFS_KEY,""));

        // Open the local EPG database before any query.
        epgRepository.openDatabase();
    }

    @UiThread
    private void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // The task runs on the Timer's own background thread, not on the main thread.
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    // Brings the database up to date first, so the program lookups queued below
                    // read current data.
                    refreshIfStale();
                    try {
                        if (programLiveDataMap != null) {
                            // The key set of a ConcurrentHashMap iterates in a weakly consistent
                            // way, so removing entries inside this loop does not throw
                            // ConcurrentModificationException.
                            Set<Channel> subscriptions = programLiveDataMap.keySet();
                            for (Channel next : subscriptions) {
                                MutableLiveData<Program> current = programLiveDataMap.get(next);
                                if (current != null) {
                                    if (current.hasActiveObservers()) {
                                        scheduleProgramRefresh(next);

                                    } else {
                                        // A channel with no active observer is dropped. Once the
                                        // last one is gone, the timer cancels itself, and
                                        // observeProgram or resume must start it again.
                                        programLiveDataMap.remove(next);
                                        if (programLiveDataMap.size() == 0) {
                                            // Calling Timer.cancel from inside a task lets the
                                            // current run finish and prevents any later run.
                                            stopRefreshTimer();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e){
                        // Errors during the periodic refresh are ignored.
                    }
                }
            }, REFRESH_INITIAL_DELAY_MS, REFRESH_PERIOD_MS);
        }
    }

    /**
     * The field is cleared as well as cancelled because a cancelled Timer cannot schedule new
     * tasks; startRefreshTimer creates a fresh one only when the field is null.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Synchronized so that the timer, executor tasks and query methods run at most one sync at a
     * time; the other callers block until it ends and then repeat the check themselves.
     */
    @WorkerThread
    private synchronized void refreshIfStale() {
        if (versionStore.needsUpdate() || isEpgStale()) {
             syncEpg();
        }
    }

    /**
     * Fetches the server version and applies it. Both failure exceptions are swallowed, so callers
     * carry on with whatever database is installed, and the trackers already hold the failure.
     */
    @WorkerThread
    private void syncEpg() {
        try {
            EpgVersion epgVersion = fetchEpgVersionSync();
            applyEpgVersion(epgVersion);

            // Couldn't fetch epg version... Or download db....nothing to do!
        } catch (EpgDownloadException e1) {

        } catch (EpgVersionException e1) {

        }
    }

    /**
     * Replaces the LiveData holders and resets the version tracker; the installed database and its
     * version are left in place, and the timer is not stopped here.
     */
    @Override
    public void disconnect() {
        genresLiveData = new MutableLiveData<>();
        this.programLiveDataMap = new ConcurrentHashMap<>();

        versionStore.reset();
    }

    /**
     * Only stops the timer; observed channels stay in the map so resume can restart it.
     */
    @Override
    public void pause() {
        stopRefreshTimer();
    }

    /**
     * Reads the version from the local store rather than the epgVersion field.
     */
    @WorkerThread
    @Override
    public ReleaseInfo getVersionInfo() {
        return localStore.getVersion(EPG_TYPE);
    }

    /**
     * Restarts the timer only if at least one channel is still being observed.
     */
    @Override
    public void resume() {
        if (programLiveDataMap != null && programLiveDataMap.size() > 0) {
            startRefreshTimer();
        }
    }

    /**
     * Returns the genre holder at once. buildGenres fills it later on the network executor, and it
     * rebuilds the list on every call.
     */
    @UiThread
    @Override
    public LiveData<List<Asset>> getPlayingChannels() {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                buildGenres();
            }
        });
        return genresLiveData;
    }

    /**
     * Only triggers a background staleness check and sync.
     */
    @UiThread
    @Override
    public void stopPlayback() {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                refreshIfStale();
            }
        });
    }

    /**
     * Hands the lookup to the network executor so the caller never performs database or network
     * work itself.
     */
    @UiThread
    private void scheduleProgramRefresh(@NonNull Channel channel) {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                refreshProgramData(channel);
            }
        });
    }

    /**
     * Example with no installed version and a last download attempt 90000 ms ago: 90000 > 60000
     * gives true. Once a version is installed, a recorded download failure is also required, so a
     * successful install is not fetched again through this path.
     */
    private boolean isEpgStale() {
        if (localStore.getVersion(EPG_TYPE) == null) {
            return downloadStore.millisSinceUpdate() > MIN_VERSION_CHECK_MS;
        } else {
            return downloadStore.hasFailure()
                    && downloadStore.millisSinceUpdate() > MIN_VERSION_CHECK_MS;
        }
    }

    /**
     * Returns the server's version description or throws EpgVersionException. Each handled outcome
     * is recorded in versionStore and reported to analytics before the method returns or throws.
     */
    @WorkerThread
    private EpgVersion fetchEpgVersionSync() throws EpgVersionException {
        // The analytics tag reflects whether the server configuration says requests go through a
        // CDN.
        String tag = gaiaClient.getServerConfig().isCdn() ? "cdn" : "gaia";
        RequestResult.Builder report = RequestResult.builder()
            .setTag(tag).setRequestId("epg_version_v1");
        try {
            // Marks the check as begun; every handled outcome below then closes it with markDone
            // or markFailed.
            versionStore.startUpdate();
            Call<EpgVersion> call = gaiaClient.getEpgApiWebService()
                    .checkEpgVersion(RequestHeaders.getBasicHeaders(sessionProvider));

            Response<EpgVersion> versionResponse = call.execute();
            report.setAttempt(versionResponse.code());

            if (versionResponse.isSuccessful()) {
                EpgVersion epgVersion = versionResponse.body();
                // A successful response with an empty body counts as a failure and falls through
                // to the throw at the end.
                if (epgVersion != null) {
                    analytics.report(report.withSuccess().build());
                    versionStore.markDone();
                    return epgVersion;
                } else {
                    analytics.report(report.withFailure().build());
                    versionStore.markFailed();
                }
            } else {
                versionStore.markFailed();
                // The error body, when present, is converted to ErrorInfo so that its internal
                // code can go into the analytics report.
                ResponseBody errorBody = versionResponse.errorBody();
                report.setAttempt(versionResponse.code());
                if (errorBody != null) {
                    try {
                        ErrorInfo error = gaiaClient.getResponseConverter()
                                .convert(errorBody);
                        errorReporter.addError(TvError.builder()
                                .withMessage("getEpgVersionSync().onResponse().!isSuccessful()")
                                .withData(error).build());
                        if (error != null) {
                            report.setMessage(error.getInternalCode());
                        }
                    } catch (IOException e) {
                        errorReporter.addError(TvError.builder()
                                .withMessage("checkEpgVersion().onResponse().!isSuccessful()")
                                .withCause(e).build());
                        report.setError(e);
                    }
                } else {
                    errorReporter.addError(TvError.builder()
                            .withMessage(
                                    "checkEpgVersion().onResponse() - Code=" + versionResponse.code())
                            .build());
                }
                analytics.report(report.withFailure().build());
            }
        } catch (IOException exception) {
            versionStore.markFailed();
            errorReporter.addError(TvError.builder()
                    .withMessage("getEpgVersionSync().onFailure()").withCause(exception).build());
            analytics.report(report.withFailure().setError(exception).build());
        }

        // Reached only after a failure; the success path returns earlier.
        throw new EpgVersionException();
    }

    /**
     * Consecutive ids from 400 to 415 for the fallback genre list; buildGenres also numbers
     * database categories upward from 400.
     */
    private static final int GENRE_ID_FILM = 400;
    private static final int GENRE_ID_SERIES = 401;
    private static final int GENRE_ID_SPORTS_DOCUMENTARY = 402;
    private static final int GENRE_ID_SPORTS_SHOW = 403;
    private static final int GENRE_ID_DOCUMENTARY = 404;
    private static final int GENRE_ID_BALLET = 405;
    private static final int GENRE_ID_CONCERT = 406;
    private static final int GENRE_ID_CARTOON = 407;
    private static final int GENRE_ID_SERIAL = 408;
    private static final int GENRE_ID_MAGAZINE = 409;
    private static final int GENRE_ID_SPORTS_MAGAZINE = 410;
    private static final int GENRE_ID_OPERA = 411;
    private static final int GENRE_ID_SHOW = 412;
    private static final int GENRE_ID_THEATRE = 413;
    private static final int GENRE_ID_TV_FILM = 414;
    private static final int GENRE_ID_OTHER = 415;

    /**
     * Categories read from the database get ids counting up from 400 in the order the database
     * returns them; three categories give "400", "401" and "402", and more than sixteen go beyond
     * 415. With no categories, the sixteen fixed titles below are used instead.
     */
    @WorkerThread
    private void buildGenres() {
        refreshIfStale();

        List<Asset> genresList = new ArrayList<>();
        List<String> categories = epgRepository.getCategories();

        if (categories.size() > 0) {
            int index = GENRE_ID_FILM;
            for (String next : categories) {
                genresList.add(Asset.builder().withId(String.valueOf(index))
                    .withSection(Asset.Section.GUIDE).withTitle(next).build());
                index += 1;
            }
        } else {
            genresList.add(Asset.builder().withId(String.valueOf(GENRE_ID_FILM))
                .withSection(Asset.Section.GUIDE).withTitle("Film").build());
            genresList.add(Asset.builder().withId(String.valueOf(GENRE_ID_SERIES))
                .withSection(Asset.Section.GUIDE).withTitle("Série").build());
            genresList.add(Asset.builder().withId(String.valueOf(GENRE_ID_SPORTS_DOCUMENTARY))
                .withSection(Asset.Section.GUIDE).withTitle("Documentaire sportif").build());
            genresList.add(Asset.builder().withId(String.valueOf(GENRE_ID_SPORTS_SHOW))
                .withSection(Asset.Section.GUIDE).withTitle("Emission sportive").build());
            genresList.add(Asset.builder().withId(String.valueOf(GENRE_ID_DOCUMENTARY))
                .withSection(Asset.Section.GUIDE).withTitle("Documentaire").build());
            genresList.add(Asset.builder().withId(String.valueOf(GENRE_ID_BALLET))
                .withSection(Asset.Section.GUIDE).withTitle("Ballet").build());
            genresList.add(Asset.builder().withId(String.valueOf(GENRE_ID_CONCERT))
                .withSection(Asset.Section.GUIDE).withTitle("Concert").build());
            genresList.add(Asset.builder().withId(String.valueOf(GENRE_ID_CARTOON))
                .withSection(Asset.Section.GUIDE).withTitle("Dessin animé").build());
            genresList.add(Asset.builder().withId(String.valueOf(GENRE_ID_SERIAL))
                .withSection(Asset.Section.GUIDE).withTitle("Feuilleton").build());
            genresList.add(Asset.builder().withId(String.valueOf(GENRE_ID_MAGAZINE))
                .withSection(Asset.Section.GUIDE).withTitle("Magazine").build());
            genresList.add(Asset.builder().withId(String.valueOf(GENRE_ID_SPORTS_MAGAZINE))
                .withSection(Asset.Section.GUIDE).withTitle("Magazine sportif").build());
            genresList.add(Asset.builder().withId(String.valueOf(GENRE_ID_OPERA))
                .withSection(Asset.Section.GUIDE).withTitle("Opéra").build());
            genresList.add(Asset.builder().withId(String.valueOf(GENRE_ID_SHOW))
                .withSection(Asset.Section.GUIDE).withTitle("Spectacle").build());
            genresList.add(Asset.builder().withId(String.valueOf(GENRE_ID_THEATRE))
                .withSection(Asset.Section.GUIDE).withTitle("Théâtre").build());
            genresList.add(Asset.builder().withId(String.valueOf(GENRE_ID_TV_FILM))
                .withSection(Asset.Section.GUIDE).withTitle("Téléfilm").build());
            genresList.add(Asset.builder().withId(String.valueOf(GENRE_ID_OTHER))
                .withSection(Asset.Section.GUIDE).withTitle("Autre").build());
        }
        // postValue is used because this runs on a worker thread.
        genresLiveData.postValue(genresList);
    }

    /**
     * Clearing the field, the stored version and the database file makes the next successful
     * version check differ from "0" and download a new archive.
     */
    private void resetEpg() {
        epgVersion = "0";
        localStore.removeVersion(EPG_TYPE);
        epgRepository.deleteDatabase();
    }

    /**
     * Each call creates a new holder that receives the database's maximum end date from the
     * network executor.
     */
    @NonNull
    @Override
    public LiveData<Long> getLastUpdateTime() {
        final MutableLiveData<Long> liveData = new MutableLiveData<>();
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                liveData.postValue(epgRepository.getMaxEndDate());
            }
        });

        return liveData;
    }

    @NonNull
    @UiThread
    @Override
    public LiveData<ReleaseInfo> getVersionLiveData() {
        return localStore.observeVersion(EPG_TYPE);
    }

    /**
     * Runs syncEpg unconditionally, without the staleness test and without the lock that
     * refreshIfStale holds.
     */
    @Deprecated
    @UiThread
    public void refreshNow() {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                syncEpg();
            }
        });
    }

    /**
     * Posts the channel's current program to its LiveData only when the held value is missing or
     * has ended, taking it from the weak cache when possible and from the database otherwise.
     */
    @WorkerThread
    private void refreshProgramData(@NonNull Channel channel) {
        refreshIfStale();
        updating.set(true);

        Program program = null;
        // Null when the channel is no longer observed, for example after the timer dropped it;
        // nothing is done then.
        MutableLiveData<Program> live = programLiveDataMap.get(channel);

        if (live != null) {

            try {
                long now = System.currentTimeMillis();
                Program current = live.getValue();
                // Example: a held program ending at 10:00 with now at 10:01 needs a new lookup; a
                // program that has not ended is left untouched.
                if (current == null || now > current.getEndTime()) {

                    WeakReference<Program> ref;
                    // A cache hit needs both an entry and a referent not yet collected; a program
                    // whose end time has passed is discarded so the database is asked instead.
                    if ((ref = programCache.containsKey(channel.getId()) ? programCache.get(channel.getId()) : null) != null &&
                            (program = ref.get()) != null) {
                        if (program.getEndTime() >= now){
                            // Use cached value...!
                        } else {
                            program = null;
                        }
                    }

                    // The database result is cached even when it is null; a null referent reads as
                    // a miss on the next call.
                    if (program == null) {
                        now = System.currentTimeMillis();
                        // Get new value from EpgDatabase...
                        program = epgRepository.getCurrentBroadcast(channel);
                        // Set the cache...! For quicker access if possible...
                        programCache.put(channel.getId(), new WeakReference<>(program));
                    }

                    // Posts when there is a new program, or when a previous value must be cleared;
                    // if both are null, nothing is posted.
                    if (program != null || current != null) {
                        // Invoke in the main thread...
                        live.postValue(program);
                    }
                }
            } catch (Exception e) {

            }
        }

        updating.set(false);
    }

    /**
     * Runs synchronously, so the caller may block while a sync downloads and installs a new
     * database.
     */
    @Nullable
    @Override
    public Program getProgram(Channel channel) {
        // If we're not up-to-date, make sure we refresh our database
        // (Checks if stale...)
        refreshIfStale();

        // We're up-to-date, or we could not refresh Epg ...
        return epgRepository.getCurrentBroadcast(channel);
    }

    /**
     * Waits for any needed sync, then wraps the database's broadcasts around referenceTime for the
     * channel.
     */
    @WorkerThread
    @NonNull
    @Override
    public ChannelPrograms startLivePlayback(Channel channel, long referenceTime,
            int successBefore) {
        // If we're not up-to-date, make sure we refresh our database
        // (Checks if stale...)
        refreshIfStale();

        // We're up-to-date, or we could not refresh Epg ...
        List<Program> programs = epgRepository.getBroadcastsAround(channel, referenceTime, successBefore);
        programs.size();
        return new ChannelPrograms(channel, programs);
    }

    /**
     * Waits for any needed sync, then wraps the channel's broadcasts between start and endTime.
     */
    @WorkerThread
    @NonNull
    @Override
    public ChannelPrograms getProgramsBetween(Channel channel, long start, long endTime) {
        // If we're not up-to-date, make sure we refresh our database
        // (Checks if stale...)
        refreshIfStale();

        // We're up-to-date, or we could not refresh Epg ...
        List<Program> programs = epgRepository.getBroadcastsBetween(channel, start, endTime);
        programs.size();
        return new ChannelPrograms(channel, programs);
    }

    /**
     * Reuses the channel's holder if one exists. A new holder re-registers itself in the map
     * whenever it becomes active, because the timer may have removed it while it had no observers.
     * The timer is stopped first, so the start below always creates a new one with a fresh 30000
     * ms initial delay.
     */
    @NonNull
    @Override
    public LiveData<Program> observeProgram(final Channel channel) {
        stopRefreshTimer();
        MutableLiveData<Program> live = programLiveDataMap.get(channel);
        if (live == null) {
            live = new MutableLiveData<Program>() {
                @Override
                protected void onActive() {
                    super.onActive();
                    programLiveDataMap.put(channel, this);
                    startRefreshTimer();
                }

                @Override
                protected void onInactive() {
                    super.onInactive();
                }
            };
            programLiveDataMap.put(channel, live);
            // setValue must run on the main thread, so this method has to be called from it.
            live.setValue(null);
        }

        // Get the most recent data for the channel.
        // ---------------------------------------
        scheduleProgramRefresh(channel);

        // Start the refresh timer for updates...
        // --------------------------------------
        if (refreshTimer == null) {
            startRefreshTimer();
        }
        return live;
    }

    /**
     * Waits for any needed sync, then wraps the database's broadcasts around the start of the day
     * for start, passing number along.
     */
    @WorkerThread
    @NonNull
    @Override
    public ChannelPrograms startPlayback(Channel channel, long start, int number) {
        refreshIfStale();

        List<Program> programs = epgRepository.getBroadcastsAroundStartOfDay(channel, start, number);
        programs.size();
        return new ChannelPrograms(channel, programs);
    }

    /**
     * The holder starts with the given content and is replaced by the mapped broadcast only if the
     * request succeeds; on any failure it keeps the initial value.
     */
    @NonNull
    @Override
    public LiveData<Content> getBroadcast(@NonNull Content content) {
        final MutableLiveData<Content> liveData = new MutableLiveData<>();
        liveData.setValue(content);

        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchBroadcastInto(content, liveData);
            }
        });


        return liveData;
    }

    /**
     * Fetches one broadcast by the content id, maps it with programLookup and posts it; errors go
     * to errorReporter and analytics, and no exception leaves the method.
     */
    @WorkerThread
    private void fetchBroadcastInto(Content content,
            MutableLiveData<Content> liveData) {
        final Content param = content;
        String tag = gaiaClient.getServerConfig().isCdn() ? "cdn" : "gaia";
        RequestResult.Builder report = RequestResult.builder()
                .setTag(tag).setRequestId("epg_broadcast_v1");

        try {
            Call<Broadcast> call = gaiaClient.getEpgApiWebService().getBroadCastById(
                    content.getId(), RequestHeaders.getBasicHeaders(sessionProvider));

            Response<Broadcast> response = call.execute();
            report.setAttempt(response.code());

            if (response.isSuccessful()) {
                // A successful HTTP status is reported as a success even when the body is empty;
                // that case is only logged as an error.
                Broadcast gaiaV2Program = response.body();
                analytics.report(report.withSuccess().build());
                if (gaiaV2Program == null) {
                    errorReporter.addError(TvError.builder()
                            .withMessage("getBroadCastById().onResponse().gaiaV2Program is null")
                            .build());
                } else {
                    postIfNotNull(liveData,
                            ResponseMapper.toProgram(programLookup, gaiaV2Program, param));
                }
            } else {
                ResponseBody errorBody = response.errorBody();
                report.setAttempt(response.code());

                if (errorBody != null) {
                    try {
                        ErrorInfo error = gaiaClient.getResponseConverter()
                                .convert(errorBody);
                        errorReporter.addError(TvError.builder()
                                .withMessage("getBroadCastById().onResponse().!isSuccessful()")
                                .withNetworkError().withData(error).build());
                        if (error != null) {
                            report.setMessage(error.getInternalCode());
                        }
                    } catch (IOException exception) {
                        errorReporter.addError(TvError.builder()
                                .withMessage("getBroadCastById().onResponse().!isSuccessful()")
                                .withNetworkError()
                                .withCause(exception).build());
                        report.setError(exception);
                    }
                } else {
                    errorReporter.addError(TvError.builder()
                            .withMessage(
                                    "getBroadCastById().onResponse().!isSuccessful() - Code=" + response.code())
                            .withNetworkError().build());
                }
                analytics.report(report.withFailure().build());
            }
        } catch (IOException exception) {
            errorReporter.addError(TvError.builder()
                    .withMessage("getBroadCastById().onFailure()")
                    .withNetworkError().withCause(exception).build());
            analytics.report(report.withFailure().setError(exception).build());
        }
    }

    /**
     * The check is on the holder, not the value, so a null program is still posted.
     */
    @WorkerThread
    private void postIfNotNull(MutableLiveData<Content> data, Content program) {
        if (data != null) {
            data.postValue(program);
        }
    }

    /**
     * Resolves ids to channels from the local store for ResponseMapper, using a channel list that
     * is reloaded at most every 10000 ms.
     */
    private MetadataSource programLookup = new MetadataSource() {
        long lastLoad;

        @Override
        public String getLabel(String id) {
            // Returns the id of the matched channel, or null when nothing matches.
            Content content = getContent(id);
            return content!= null ? content.getId():null;
        }

        List<Channel> channels;

        @Nullable
        @Override
        public Channel getContent(String id) {
            // Linear scan comparing the id with each channel's logo URL, ignoring case; the first
            // match wins and null means no match.
            List<Channel> channels = loadChannels();
            for(int i=0; i<channels.size(); i++) {
                if (channels.get(i).getLogoUrl().equalsIgnoreCase(id)) {
                    return channels.get(i);
                }
            }

            return null;
        }

        // Synchronized so that concurrent lookups share a single reload. Example: a list loaded at
        // time t and read at t + 12000 ms is reloaded, because 12000 > 10000.
        private synchronized List<Channel> loadChannels() {
            // The channel list is cached for 10000ms (10sec) before being reloaded from the local store.
            if (channels == null || System.currentTimeMillis() - lastLoad > 10000L){
                channels = localStore.getChannels();
                lastLoad = System.currentTimeMillis();
            }
            return channels;
        }
    };

    /**
     * Waits for any needed sync, then returns the database's broadcasts for the category, sorted
     * as ascending requests.
     */
    @Override
    @WorkerThread
    public @NonNull List<Program> getProgramsForQuery(String query, boolean ascending) {
        refreshIfStale();
        return epgRepository.getBroadcastsByCategory(query, ascending);
    }

    /**
     * Same reset of the holders as disconnect, but the version tracker keeps its state.
     */
    @Override
    public void clearCaches() {
        genresLiveData = new MutableLiveData<>();
        programLiveDataMap = new ConcurrentHashMap<>();
    }

    /**
     * Resets the version tracker and wipes the installed database and version, so the next check
     * downloads everything again.
     */
    @Override
    public void onSessionChanged(boolean silently) {
        versionStore.reset();

        resetEpg();
    }

    /**
     * A changed version starts a download. The picture base URL is stored and applied whenever the
     * versions differ, whether or not the download installed anything. An equal version only
     * reopens the database, and wipes it if it cannot be opened.
     */
    private void applyEpgVersion(EpgVersion epgVersion)
            throws EpgDownloadException {

        String newVersion = epgVersion.getDbVersion();
        if (!TextUtils.equals(newVersion, this.epgVersion)) {
            downloadEpgDb(newVersion, epgVersion.getUrl());

            // Store the picture base URL of the new EPG version in the preferences.
            CacheRegistry.getService(application).updateString(PREFS_NAME, PREFS_KEY, epgVersion.getUrlImage());

            // Let the repository build picture URLs from the new base URL.
            epgRepository.setPictureBaseUrl(epgVersion.getUrlImage());

        } else {
            // Opens the database - returns true/false if it succeeded/failed.
            if (!epgRepository.openDatabase()) {

                // If the epg database can't be opened, the local version is deleted so that a new one is fetched.
                resetEpg();
            }
        }
    }

    /**
     * A null URL returns without touching downloadStore. Calls to storeEpgVersion with success
     * false change nothing, so on each failure the previous database and version stay installed.
     */
    @WorkerThread
    private void downloadEpgDb(String version, String url)
            throws EpgDownloadException {
        if (url == null) {
            return;
        }

        String tag = "cdn";
        downloadStore.startUpdate();

        RequestResult.Builder report = RequestResult.builder()
                .setTag(tag).setRequestId("epg_zip");
        try {
            final Call<ResponseBody> call = gaiaClient.getEpgApiWebService().downloadDb(url);
            final Response<ResponseBody> response = call.execute();
            report.setAttempt(response.code());

            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    // The download is marked done before extraction; a failed extraction is not
                    // recorded in downloadStore.
                    downloadStore.markDone();
                    analytics.report(report.withSuccess().build());
                    unzipEpgDb(body, version, url);
                } else {
                    storeEpgVersion(version, null, false);
                    downloadStore.markFailed();
                    analytics.report(report.withFailure().build());
                }
            } else {
                ResponseBody errorBody = response.errorBody();

                report.setAttempt(response.code());

                if (errorBody != null) {
                    try {
                        ErrorInfo error = gaiaClient.getResponseConverter()
                                .convert(errorBody);
                        if (error != null) {
                            report.setMessage(error.getInternalCode());
                        }
                    } catch (IOException exception) {
                        report.setError(exception);
                    }
                }

                storeEpgVersion(version, null, false);
                downloadStore.markFailed();
                analytics.report(report.withFailure().build());
            }
        } catch (InterruptedIOException exception) {
            analytics.report(ErrorReport.builder().setTag("error")
                    .setMessage("epg_download_interrupted").build());

            storeEpgVersion(version, null, false);
            downloadStore.markFailedPermanently();
            throw new EpgDownloadException(exception);
        } catch (IOException exception) {
            storeEpgVersion(version, null, false);
            downloadStore.markFailed();
            analytics.report(report.withFailure().setError(exception).build());
        }
    }

    /**
     * Extracts the archive and installs it only when a non-empty database path comes back.
     */
    @WorkerThread
    private void unzipEpgDb(ResponseBody body, String version, String url) {

        String databasePath = EpgDbExtractor.extractDatabase(body, application, url);

        if (!TextUtils.isEmpty(databasePath)) {
            storeEpgVersion(version, databasePath, true);
        } else {
            storeEpgVersion(version, databasePath, false);
        }
    }

    /**
     * Swaps the database in before recording the version, so the stored version and the field
     * change only after a successful extraction.
     */
    @WorkerThread
    private void storeEpgVersion(String version, String databasePath, boolean success) {
        if (success) {
            if (!TextUtils.isEmpty(databasePath)) {
                epgRepository.replaceDatabase(databasePath);
            }
            localStore.addVersion(EPG_TYPE, version);
            epgVersion = version;
        }
    }

    /**
     * Thrown only when the download is interrupted; it carries the InterruptedIOException as its
     * cause.
     */
    private static class EpgDownloadException extends Exception {

        public EpgDownloadException(InterruptedIOException cause) {
            super(cause);
        }
    }

    /**
     * Thrown by fetchEpgVersionSync after any failed version check.
     */
    private static class EpgVersionException extends Exception {
    }
}
