/*
 * Supplies sport channel lists, current programs, day schedules and broadcast details for the TV
 * app. The data comes from a downloaded EPG database and a remote live channel list. Channel
 * refreshes go through resetSport: under updateLock it posts the repository's channels, then
 * fetches, filters, sorts and posts the live list to contentsData. EPG refreshes go through
 * clearCache: it checks the remote database version and, when that version differs, downloads,
 * unpacks and swaps in a new database, then records the version. Three UpdateTracker instances
 * decide when each step runs again. Per-channel LiveData are refreshed by a Timer while they are
 * observed, and profile changes reset the trackers and the cached contents.
 */
package app.category.repository;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import api.model.ErrorInfo;
import api.model.RequestHeaders;

import app.account.provider.AccountData.SessionState;
import app.account.provider.PremiumChecker;
import app.account.provider.PremiumChecker.PremiumStatus;
import app.cache.CacheRegistry;
import app.cache.executor.ExecutorProvider;
import app.epg.archive.DatabaseLock;
import app.epg.archive.EpgDbExtractor;
import app.epg.database.BroadcastDatabase;
import app.gaia.client.GaiaApiClient;
import app.home.provider.UserRightsProvider;
import app.network.TimeUtils;
import app.tv.connection.annotation.Retryable;
import app.tv.mapper.MetadataSource;
import app.tv.mapper.ContentListUtils;
import app.tv.mapper.PlaybackErrorCodes;
import app.tv.mapper.ResponseMapper;
import app.tv.mapper.UpdateTracker;
import app.tv.mapping.GroupInfo;
import app.tv.mapping.LoginInfo;
import app.tv.mapping.ReleaseInfo;
import app.tv.mapping.TvRepository;

import com.dalrera.android.services.common.api.data.Either;
import com.dalrera.android.tv.gaia.v2.ws.epg.BroadcastV2;
import com.dalrera.android.tv.gaia.v2.ws.epg.EpgVersion;
import com.dalrera.android.tv.gaia.v2.ws.live.LiveContent;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.report.ErrorReport;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.provider.epg.model.ChannelPrograms;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.mobile.SportProvider;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Methods marked WorkerThread block on network or database calls and must run off the main thread.
 * UiThread methods hand that work to the executors from ExecutorProvider and return LiveData at
 * once.
 */
public class EpgProviderImpl implements SportProvider {
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(EpgProviderImpl.class);

    /**
     * Repository key under which the applied EPG database version is stored, read and observed.
     */
    private static final String EPG_TYPE = "EPG";

    /**
     * Cache name used with CacheRegistry to persist the image URL prefix across launches. The
     * constructor reads it and storeEpgResponse updates it.
     */
    private static final String CACHE_NAME = "sfrsport_epg";

    private static final String PREFS_KEY = "pks.eiau";

    /**
     * Period of the program refresh timer. The first run comes 45 seconds after scheduling, then
     * one run every 60 seconds.
     */
    private static final long DB_REFRESH_DELAY_MS = 60000;

    /**
     * Minimum gap isEpgStale requires since the last download attempt before it asks for another
     * one.
     */
    private static final long MIN_UPDATE_INTERVAL_MS = 60000;

    /**
     * Separate trackers for the service list, the version check and the database download. Each
     * records start, completion and failure, and its needsUpdate check gates whether resetSport or
     * clearCache runs that step.
     */
    private final UpdateTracker serviceListSync;
    private final UpdateTracker versionSync;
    private final UpdateTracker downloadSync;

    /**
     * Local broadcast database. replaceDatabase swaps it after a download and resetEpgVersion
     * deletes it.
     */
    private BroadcastDatabase store;

    /**
     * Version of the applied database, with "0" when none is applied. storeEpgResponse compares it
     * with the remote dbVersion, and it changes only after a successful unpack.
     */
    private String epgVersion = "0";

    /**
     * Set true for the duration of refreshProgramData.
     */
    private final AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Last filtered and sorted channel list. getSportContents returns it, and storeContents
     * replaces it as a whole rather than editing it.
     */
    private List<Content> cachedContents = new ArrayList<>();
    /**
     * resetSport reloads contents from the repository when no service-list update is due and this
     * flag is false.
     */
    private boolean loaded = false;

    private MutableLiveData<List<Content>> contentsData = new MutableLiveData<>();

    /**
     * One LiveData per observed channel. pruneInactive drops entries that have no observers left,
     * and the timer stops once the map is empty.
     */
    private ConcurrentHashMap<Channel, MutableLiveData<Program>> programLiveDataMap = new ConcurrentHashMap<>();

    /**
     * Current program per channel id, held weakly so the garbage collector may clear entries.
     * refreshProgramData reuses an entry only while its end time has not passed.
     */
    private ConcurrentHashMap<String, WeakReference<Program>> programCache = new ConcurrentHashMap<>();

    /**
     * One day of sport broadcasts, filled by updateSchedules.
     */
    private MutableLiveData<List<Program>> epgLiveData = new MutableLiveData<>();

    /**
     * Null when no timer is running. The start and stop methods rely on that to avoid a second
     * timer.
     */
    private Timer refreshTimer;

    private TvRepository<LoginInfo, ReleaseInfo, GroupInfo> repository;
    private Application application;
    private ExecutorProvider executors;
    private ProfileProvider dataProvider;
    private EventLogger statusReporter;
    private GaiaApiClient apiProvider;

    /**
     * Time of the last schedule post, or 0 before the first one. updateSchedules treats 0, or a
     * time before the current program day start, as stale.
     */
    private long lastScheduleUpdate = 0;

    /**
     * Creates the trackers and registers the profile listener. It restores the stored EPG version
     * so an unchanged remote version is not downloaded again. It then opens the database with the
     * persisted image prefix, which is the empty string when none was saved.
     */
    public EpgProviderImpl(TvRepository<LoginInfo, ReleaseInfo, GroupInfo> repository,
                           Application application, ExecutorProvider executors, GaiaApiClient apiProvider,
                           ProfileProvider dataProvider,EventLogger statusReporter) {
        this.repository = repository;
        this.application = application;
        this.executors = executors;
        this.dataProvider = dataProvider;
        this.statusReporter = statusReporter;
        this.apiProvider = apiProvider;

        this.serviceListSync = new UpdateTracker("gaia.v2.service-list", this.repository);
        this.versionSync = new UpdateTracker("gaia.v2.epg_version", this.repository);
        this.downloadSync = new UpdateTracker("gaia.v2.epg_download", this.repository);

        this.dataProvider.addListener(stateListener);

        // A missing stored version leaves epgVersion at "0".
        ReleaseInfo loaded = this.repository.getVersion(EPG_TYPE);
        if (loaded != null) {
            epgVersion = loaded.getVersion();
        }

        store = new BroadcastDatabase(this.application, new DatabaseLock());
        store.setImageUrlPrefix(CacheRegistry.getService(this.application).readStringOrDefault(CACHE_NAME, PREFS_KEY, ""));
        store.openDatabase();
    }

    /**
     * Blocking version check that returns a body only for a successful status with a non-null
     * body, and marks versionSync done in that case. Every other outcome marks it failed, reports
     * a failure and throws FetchException, so callers skip storing. The report tag is "cdn" or
     * "gaia", depending on the server config.
     */
    @WorkerThread
    private EpgVersion fetchEpgVersion() throws FetchException {
        EpgVersion response = null;
        RequestResult.Builder summary = RequestResult.builder();
        if (apiProvider.getServerConfig().isCdnEnabled()) {
            summary.setTag("cdn");
        } else {
            summary.setTag("gaia");
        }
        summary.setRequestId("epg_version_v1");
        try {
            retrofit2.Call<EpgVersion> wsCall;
            versionSync.startUpdate();
            wsCall = apiProvider.getEpgApiWebService().checkEpgVersion(RequestHeaders.getBasicHeaders(dataProvider));
            Response<EpgVersion> wsResponse = wsCall.execute();
            // The attempt field carries the HTTP status code.
            summary.setAttempt(wsResponse.code());
            if (wsResponse.isSuccessful()) {
                response = wsResponse.body();
                if (response != null) {
                    statusReporter.report(summary.withSuccess().build());
                    versionSync.markDone();
                    return response;
                } else {
                    statusReporter.report(summary.withFailure().build());
                    versionSync.markFailed();
                }
            } else {
                versionSync.markFailed();
                ResponseBody errorBody = wsResponse.errorBody();
                summary.setAttempt(wsResponse.code());
                if (errorBody != null) {
                    try {
                        // The error body is converted only to attach its internal code to the
                        // report. A conversion failure is recorded as the report's error, and the
                        // method still ends in FetchException.
                        ErrorInfo errorInfo = apiProvider.getResponseConverter().convert(errorBody);
                        if (errorInfo != null) {
                            summary.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        summary.setError(e);
                    }
                }
                statusReporter.report(summary.withFailure().build());
            }
        } catch (IOException e) {
            // A network failure also marks the tracker failed, so needsUpdate can ask for a retry.
            versionSync.markFailed();
            statusReporter.report(summary.withFailure().setError(e).build());
        }
        throw new FetchException();
    }

    private enum UpdateState {
        MUST_UPDATE,
        UPDATE_STARTED,
        UPDATE_DONE,
        UPDATE_FAILED
    }

    /**
     * On ACTIVATING, resets the syncs so the next calls fetch again for the new profile. On
     * DESACTIVATING, connect(false) also deletes the EPG database and version. Other steps are
     * ignored.
     */
    ProfileProvider.ProfileListener stateListener = new ProfileProvider.ProfileListener() {
        @MainThread
        @Override
        public void onProfileChanged(int type, ProfileProvider.Profile newProfile) {
            int state = newProfile.getState();
            switch (state) {
                case ProfileProvider.Profile.ProfileStep.ACTIVATING:
                    stopSyncs();
                    break;
                case ProfileProvider.Profile.ProfileStep.DESACTIVATING:
                    connect(false);
                    break;
            }
        }
    };

    /**
     * Resets all three trackers and clears the repository contents. The next resetSport or
     * clearCache therefore fetches again once the trackers report that an update is needed.
     */
    private void stopSyncs() {
        serviceListSync.reset();
        versionSync.reset();
        downloadSync.reset();
        repository.clearContents();
    }

    /**
     * True while at least one channel entry remains in the map, whether or not it still has
     * observers.
     */
    private boolean hasProgramObservers() {
        return programLiveDataMap != null && programLiveDataMap.size() != 0;
    }

    /**
     * Builds a RightsImpl from the current login's channel session and asks PremiumChecker whether
     * it is PREMIUM. No current program, or any exception on the way, yields false. setAutoRefresh
     * and setLoading do nothing unless this returns true.
     */
    @WorkerThread
    private boolean isPremiumUser() {
        boolean premium = false;
        try {
            LoginInfo program = repository.getCurrentProgram();
            if (program != null) {
                SessionState sess = UserRightsProvider.mapChannelInfo(repository.getChannel(program.getLogin()));
                ProfileProvider.RightsImpl rights = new ProfileProvider.RightsImpl();
                rights.setLevel(sess.getRightsLevel());
                rights.setCode(sess.getProfileId());
                PremiumStatus status = PremiumChecker.checkRights(rights);
                premium = status == PremiumStatus.PREMIUM;
            }
        } catch (Exception e){
        }
        return premium;
    }

    /**
     * Posts the repository's stored channels, filtered and sorted. resetSport calls this before
     * the network fetch so observers get the stored list first.
     */
    @WorkerThread
    private void loadContents() {
        List<Channel> all = repository.getChannels();
        List<Content> contents = filterVisibleChannels(all);
        storeContents(contents);
        loaded = false;
    }

    /**
     * Runs on each timer tick. Channels with active observers get a program refresh, and channels
     * with no observers at all are removed. Entries that have only inactive observers are kept but
     * not refreshed. Removing while iterating is allowed because ConcurrentHashMap iterators are
     * weakly consistent.
     */
    @UiThread
    private void pruneInactive() {
        if (programLiveDataMap == null) {
            return;
        }
        for (Channel channel : ((AbstractMap<Channel, MutableLiveData<Program>>) programLiveDataMap).keySet()) {
            MutableLiveData<Program> liveData = programLiveDataMap.get(channel);
            if (liveData != null) {
                if (liveData.hasActiveObservers()) {
                    refreshProgramAsync(channel);
                } else if (!liveData.hasObservers()) {
                    programLiveDataMap.remove(channel);
                    if (!hasProgramObservers()) {
                        stopRefreshTimer();
                    }
                }
            }
        }
    }

    /**
     * Forgets the version in memory and in the repository and deletes the database file. The next
     * storeEpgResponse then sees a differing remote version and downloads, unless the remote
     * version is also "0".
     */
    private void resetEpgVersion() {
        epgVersion = "0";
        repository.removeVersion(EPG_TYPE);
        store.deleteDatabase();
    }

    /**
     * Does nothing when a timer already runs. Timer tasks execute on the Timer's own background
     * thread.
     */
    @UiThread
    private void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    try {
                        // Exceptions are swallowed because an exception escaping a TimerTask kills
                        // the Timer thread and ends every later run.
                        pruneInactive();
                    } catch (Exception e){
                    }
                }
            }, 1000 * 45, DB_REFRESH_DELAY_MS);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared and startRefreshTimer
     * creates a fresh one.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @WorkerThread
    private void postContentsIfChanged() {
        if (ContentListUtils.sameContents(cachedContents, contentsData.getValue())) {
            // postValue is used because this runs on worker threads. Observers receive the value
            // on the main thread.
            contentsData.postValue(cachedContents);
        }
    }

    @WorkerThread
    private void refreshSilently() {
        resetSport();
    }

    /**
     * Returns true only for a successful response with a non-empty list. That list is mapped,
     * filtered, saved to the repository and posted. An empty or null body is reported as a success
     * yet returns false, so resetSport marks the tracker failed. The report tag is "sekai".
     */
    @WorkerThread
    private boolean fetchChannels() {
        Call<List<LiveContent>> wsCall = apiProvider.getLiveApiWebService().getChannels(RequestHeaders.getHeaders(dataProvider));
        Response<List<LiveContent>> wsResponse;
        RequestResult.Builder summary = RequestResult.builder().setTag("sekai").setRequestId("service_list_v2");
        try {
            wsResponse = wsCall.execute();
            summary.setAttempt(wsResponse.code());
            if (wsResponse.isSuccessful()) {
                statusReporter.report(summary.withSuccess().build());
                List<LiveContent> contents = wsResponse.body();
                if (contents != null && contents.size() > 0) {
                    List<Content> filtered = filterVisibleChannels(ResponseMapper.toLiveChannels(contents));
                    repository.replaceChannels(filtered);
                    storeContents(filtered);
                    return true;
                }
            } else {
                ResponseBody errorBody = wsResponse.errorBody();
                summary.setAttempt(wsResponse.code());
                if (errorBody != null) {
                    try {
                        ErrorInfo errorInfo = apiProvider.getResponseConverter().convert(errorBody);
                        // An expired token asks dataProvider to refresh, so the headers of a later
                        // attempt carry the new token.
                        if (PlaybackErrorCodes.isTokenExpired(errorInfo)) {
                            dataProvider.refresh();
                        }
                        if (errorInfo != null) {
                            summary.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        summary.setError(e);
                    }
                }
                statusReporter.report(summary.withFailure().build());
            }
        } catch (IOException e) {
            statusReporter.report(summary.withFailure().setError(e).build());
        }
        return false;
    }


    @UiThread
    private void scheduleUpdate() {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                clearCache();
            }
        });
    }

    /**
     * Runs the version check and stores the result. Failures are swallowed here: FetchException
     * after a failed check, and UpdateException after an interrupted download. The tracker state
     * records the outcome.
     */
    @WorkerThread
    private void fetchAndStoreEpg() {
        try {
            EpgVersion response = fetchEpgVersion();
            try {
                storeEpgResponse(response);
                return;
            } catch (UpdateException e) {
            }

        } catch (FetchException e) {
        }
    }

    /**
     * Thrown by fetchEpgVersion for any outcome other than a usable body.
     */
    private static class FetchException extends Exception {
    }

    /**
     * Thrown by downloadEpgZip after an interrupted download, wrapping the interruption.
     */
    private static class UpdateException extends Exception {
        public UpdateException(InterruptedIOException e) {
            super(e);
        }
    }

    /**
     * Runs resetSport synchronously, then returns cachedContents. If the fetch failed, that is the
     * list loaded from the repository.
     */
    @WorkerThread
    @NonNull
    @Override
    public List<Content> getSportContents() {
        resetSport();
        return cachedContents;
    }

    /**
     * Refreshes the EPG database when the version check is due or isEpgStale says so. Because the
     * method is synchronized, concurrent callers such as getStats and refreshProgramData wait, and
     * only one check or download runs at a time.
     */
    @Override
    @WorkerThread
    public synchronized void clearCache() {
        if (versionSync.needsUpdate() || isEpgStale()) {
            fetchAndStoreEpg();
        }
    }

    @Override
    public void disconnect() {
        stopSyncs();
    }

    /**
     * Works only on channels that have a map entry with observers, or with no value yet. It looks
     * up a program only when there is none or the current one has ended: first the weak cache, if
     * that program is still running, otherwise the database.
     */
    @WorkerThread
    private void refreshProgramData(@NonNull Channel channel) {
        clearCache();
        refreshing.set(true);
        MutableLiveData<Program> liveData = programLiveDataMap.get(channel);
        try {
            if (liveData != null
                    && (liveData.hasObservers()
                    || liveData.getValue() == null)) {
                long now = System.currentTimeMillis();
                Program current = liveData.getValue();
                // Example: the current program ends at 10:00 and it is now 10:01, so a lookup
                // runs. A cached entry ending at 10:30 is reused without touching the database.
                if (current == null
                        || now > current.getEndTime()) {
                    Program program = null;
                    if (programCache.containsKey(channel.getId())) {
                        WeakReference<Program> ref = programCache.get(channel.getId());
                        if (ref != null && ref.get() != null) {
                            Program cached = ref.get();
                            if (cached != null && cached.getEndTime() >= now) {
                                program = cached;
                            }
                        }
                    }
                    if (program == null) {
                        long from = System.currentTimeMillis();
                        program = store.getCurrentBroadcast(channel);
                        // The database result is cached even when null. The weak reference then
                        // yields null, and the next refresh queries again.
                        programCache.put(channel.getId(), new WeakReference<>(program));
                    }
                    // Posts only when the program changed or became null, so observers are not
                    // notified with an equal value.
                    if ((program != null && !program.equals(current))
                            || (program == null && current != null)) {
                        liveData.postValue(program);
                    }
                }
            }
        } catch (Exception e){
        }
        refreshing.set(false);
    }

    /**
     * With no stored version, returns true once the last download attempt is more than 60 s old.
     * With a stored version, it retries only after a failed download, under the same gap. In every
     * other case it returns false.
     */
    private boolean isEpgStale() {
        if (repository.getVersion(EPG_TYPE) == null) {
            if (downloadSync.millisSinceUpdate() > MIN_UPDATE_INTERVAL_MS) {
                return true;
            }
        } else if (downloadSync.hasFailure()) {
            return downloadSync.millisSinceUpdate() > MIN_UPDATE_INTERVAL_MS;
        }
        return false;
    }

    /**
     * Returns the same LiveData for a channel across calls. onActive puts it back into the map, so
     * an entry pruned while its holder kept it gets refreshed again once re-observed. The initial
     * null value makes refreshProgramData take the lookup path. The timer is stopped first and
     * then always recreated, so the first prune comes 45 seconds after the latest call.
     */
    @UiThread
    @NonNull
    @Override
    public LiveData<Program> observeDetail(@NonNull Channel channel) {
        stopRefreshTimer();
        MutableLiveData<Program> liveData = programLiveDataMap.get(channel);
        if (liveData == null) {
            liveData = new MutableLiveData<Program>() {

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
            programLiveDataMap.put(channel, liveData);
            liveData.setValue(null);
        }
        refreshProgramAsync(channel);
        if (refreshTimer == null) {
            startRefreshTimer();
        }
        return liveData;
    }

    /**
     * Returns contentsData at once. The channel refresh runs on the disk executor and posts later.
     */
    @UiThread
    @NonNull
    @Override
    @Retryable
    public LiveData<List<Content>> observeSchedule() {
        executors.getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                refreshSilently();
            }
        });
        return contentsData;
    }

    /**
     * Runs a version check and a download on the network executor, whatever the trackers report.
     */
    @Deprecated
    @UiThread
    public void fetchEpgNow() {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchAndStoreEpg();
            }
        });
    }

    /**
     * Waits for dataProvider readiness, then runs under updateLock so concurrent callers
     * serialize. When the service list is due, it posts the stored channels, then fetches. Done or
     * failed is marked only while the tracker is still updating, so a reset by another thread
     * during the fetch is left in place.
     */
    @Override
    @WorkerThread
    public void resetSport() {
        synchronized (updateLock) {
            dataProvider.waitForReady(10);
            if (serviceListSync.needsUpdate()) {
                serviceListSync.startUpdate();
                loadContents();
                if (fetchChannels()) {
                    if (serviceListSync.isUpdating()) {
                        serviceListSync.markDone();
                    }
                } else {
                    if (serviceListSync.isUpdating()) {
                        serviceListSync.markFailed();
                    }
                }
            } else if (!loaded) {
                loadContents();
            }
            return;
        }
    }

    /**
     * Serializes resetSport across all threads.
     */
    private final Object updateLock = new Object();
    private final Object fetchLock = new Object();

    /**
     * Reads the database directly, without refreshing the EPG first. getProgramOrNull is the
     * variant that refreshes.
     */
    @Override
    @Nullable
    @WorkerThread
    public Program findDetail(@NonNull Channel channel) {
        return store.getCurrentBroadcast(channel);
    }

    /**
     * For premium users only: refresh=true first clears the repository contents. The reset
     * followed by startUpdate forces a service-list fetch regardless of the tracker's timing.
     * Non-premium users get no change.
     */
    @Override
    @WorkerThread
    public void setAutoRefresh(boolean refresh) {
        boolean premium = isPremiumUser();
        if (premium) {
            if (refresh) {
                repository.clearContents();
            }
            serviceListSync.reset();
            serviceListSync.startUpdate();
            if (fetchChannels()) {
                serviceListSync.markDone();
            } else {
                serviceListSync.markFailed();
            }
        }
    }

    @UiThread
    private void refreshProgramAsync(@NonNull final Channel channel) {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                refreshProgramData(channel);
            }
        });
    }

    /**
     * Each call creates a new LiveData, which receives the database's latest end date once.
     */
    @Override
    @UiThread
    @NonNull
    public MutableLiveData<Long> observeTime() {
        MutableLiveData<Long> result = new MutableLiveData<>();
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                result.postValue(store.getMaxEndDate());
            }
        });
        return result;
    }

    /**
     * Sorts in place by ascending channel number. Example: numbers 12 and 3 give 3 first. A pair
     * with any non-Channel element compares as equal.
     */
    private static void sortContents(List<Content> original) {
        Collections.sort(original, new Comparator<Content>() {
            @Override
            public int compare(Content lhs, Content rhs) {
                if (lhs instanceof Channel && rhs instanceof Channel) {
                    Channel left = (Channel) lhs;
                    Channel right = (Channel) rhs;
                    return compareNumbers(left, right);
                } else {
                    return 0;
                }
            }

            private int compareNumbers(Channel left, Channel right) {
                return left.getNumber() - right.getNumber();
            }
        });
    }

    /**
     * Refreshes the EPG when it is due, then wraps the channel's broadcasts between fromMillis and
     * toMillis.
     */
    @NonNull
    @WorkerThread
    @Override
    public ChannelPrograms getStats(@NonNull Channel channel, long fromMillis, long toMillis) {
        clearCache();
        List<Program> inRange = store.getBroadcastsInRange(channel, fromMillis, toMillis);
        ChannelPrograms stats = new ChannelPrograms(channel, inRange);
        return stats;
    }

    /**
     * For premium users only: loading=true wipes the version and the database so the next check
     * downloads. Resetting versionSync lets the synchronous check run at once.
     */
    @Override
    @WorkerThread
    public void setLoading(boolean loading) {
        boolean premium = isPremiumUser();
        if (premium) {
            if (loading) {
                resetEpgVersion();
            }
            versionSync.reset();
            fetchAndStoreEpg();
        }
    }

    @Override
    @WorkerThread
    @Nullable
    public Program getProgramOrNull(@NonNull Channel brand) {
        clearCache();
        return findDetail(brand);
    }

    /**
     * Starts with the given content as the left value so observers can show it immediately. The
     * background load replaces it with the mapped detail (left) or an error (right).
     */
    @UiThread
    @Override
    @NonNull
    public LiveData<Either<Content, TvError>> observeProgram(@NonNull final Content content) {
        final MutableLiveData<Either<Content, TvError>> result = new MutableLiveData<>();
        result.setValue(Either.<Content, TvError>ofLeft(content));
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadBroadcastDetail(content, result);
            }
        });
        return result;
    }

    @UiThread
    @Override
    @NonNull
    public LiveData<ReleaseInfo> observeTimers() {
        // Emits the stored EPG version record whenever the repository changes it.
        return repository.observeVersion(EPG_TYPE);
    }


    /**
     * Sorts the caller's list in place before it becomes cachedContents.
     */
    @WorkerThread
    private void storeContents(List<Content> list) {
        sortContents(list);
        cachedContents = list;
        postContentsIfChanged();
    }

    /**
     * Fetches one broadcast by the content id and maps it with channelResolver. Each shown path
     * posts exactly one value to output: the mapped content, or an error for a null body, an error
     * body, a conversion failure, a bare status code or a network failure.
     */
    @WorkerThread
    private void loadBroadcastDetail(
            @NonNull Content content,
            @NonNull MutableLiveData<Either<Content, TvError>> output) {
        Response<BroadcastV2> wsResponse = null;
        Call<BroadcastV2> wsCall;
        RequestResult.Builder summary = RequestResult.builder();
        if (apiProvider.getServerConfig().isCdnEnabled()) {
            summary.setTag("cdn");
        } else {
            summary.setTag("gaia");
        }
        summary.setRequestId("epg_broadcast_v2");
        try {
            wsCall = apiProvider.getEpgApiWebService().getBroadcastV2ById(content.getId(), RequestHeaders.getBasicHeaders(dataProvider));
            wsResponse = wsCall.execute();
            summary.setAttempt(wsResponse.code());
            if (wsResponse.isSuccessful()) {
                BroadcastV2 program = wsResponse.body();
                statusReporter.report(summary.withSuccess().build());
                if (program == null) {
                    String message = "getDetailContentSync program is null";
                    postError(output, TvError.builder().withMessage(message).build());
                } else {
                    Content result = ResponseMapper.toProgramV2(channelResolver, program, content);
                    postContent(output, result);
                }
                return;
            } else {
                ResponseBody errorBody = wsResponse.errorBody();
                summary.setAttempt(wsResponse.code());
                if (errorBody != null) {
                    try {
                        ErrorInfo errorInfo = apiProvider.getResponseConverter().convert(errorBody);
                        if (errorInfo != null) {
                            summary.setMessage(errorInfo.getInternalCode());
                        }
                        postError(output, TvError.builder().withMessage("getDetailContentSync error").withData(errorInfo).build());
                        if (errorInfo != null) {
                            summary.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        summary.setError(e);
                        postError(output, TvError.builder().withMessage("getDetailContentSync exception").withCause(e).build());
                    }
                } else {
                    postError(output, TvError.builder().withMessage("getDetailContentSync code=" + wsResponse.code()).build());
                }
                statusReporter.report(summary.withFailure().build());
            }
        } catch (IOException e) {
            summary.setError(e);
            postError(output, TvError.builder().withMessage("getDetailContentSync exception").withCause(e).build());
        }
    }

    /**
     * Refreshes the EPG when it is due, then decides whether the held schedule is stale. It is
     * stale when there is no value, no earlier post, or a post from before the current program day
     * start. It is also stale when the stored version was updated after the last post. Example:
     * last post at 08:00 and version updated at 09:00, so the database is queried again.
     */
    @WorkerThread
    private void updateSchedules(boolean forceNull) {
        clearCache();
        ReleaseInfo version = repository.getVersion(EPG_TYPE);

        boolean cacheInvalid = epgLiveData.getValue() == null
                || lastScheduleUpdate == 0
                || lastScheduleUpdate < TimeUtils.getCurrentProgramDayStart();
        if (version != null & !cacheInvalid) {
            if (version.getLastUpdate() != null
                    && version.getLastUpdate().getTime() > lastScheduleUpdate) {
                cacheInvalid = true;
            }
        }
        List<Program> items;
        if (cacheInvalid) {
            long start = TimeUtils.getCurrentProgramDayStart();
            // The query window is 24 hours from the program day start.
            items = store.getSportBroadcasts(forceNull, start, start + 86400000L);
        } else {
            items = epgLiveData.getValue();
        }
        // Posts and stamps lastScheduleUpdate only when the list differs, so an unchanged result
        // keeps the older timestamp.
        if (!items.equals(epgLiveData.getValue())) {
            epgLiveData.postValue(items);
            lastScheduleUpdate = System.currentTimeMillis();
        }
    }

    @UiThread
    public void refreshNow() {
        // Runs resetSport on the network executor instead of the calling thread.
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                resetSport();
            }
        });
    }

    @UiThread
    @NonNull
    @Override
    public LiveData<List<Program>> observeItems(final boolean forceNull) {
        // The schedule is computed on the disk executor. The returned LiveData is shared by all
        // callers.
        executors.getDiskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                updateSchedules(forceNull);
            }
        });
        return epgLiveData;
    }

    @WorkerThread
    private void postContent(@NonNull final MutableLiveData<Either<Content, TvError>> output, @NonNull final Content result) {
        output.postValue(Either.<Content, TvError>ofLeft(result));
    }

    @WorkerThread
    private void postError(@NonNull final MutableLiveData<Either<Content, TvError>> output, @NonNull final TvError error) {
        output.postValue(Either.<Content, TvError>ofRight(error));
    }

    /**
     * A different remote version triggers a download. If the download returns normally, the new
     * image prefix is persisted and applied; an interrupted download throws first and leaves the
     * prefix as it was. With the same version the database is reopened, and if that fails the
     * version is reset so the next check downloads.
     */
    private void storeEpgResponse(EpgVersion response) throws UpdateException {
        String remoteVersion = response.getDbVersion();
        if (!TextUtils.equals(remoteVersion, epgVersion)) {
            String url = response.getUrl();
            downloadEpgZip(remoteVersion, url);
            CacheRegistry.getService(application).updateString(CACHE_NAME, PREFS_KEY, response.getUrlImage());
            store.setImageUrlPrefix(response.getUrlImage());
        } else {
            if (!store.openDatabase()) {
                resetEpgVersion();
            }
        }
    }

    /**
     * A null URL does nothing and leaves the tracker untouched. On success the tracker is marked
     * done before unpacking, and the unpack result decides whether the version is applied.
     */
    @WorkerThread
    private void downloadEpgZip(String version, String url) throws UpdateException {
        Response<ResponseBody> wsResponse;
        InterruptedIOException ioException = null;
        if (url != null) {
            downloadSync.startUpdate();
            RequestResult.Builder summary = RequestResult.builder().setTag("cdn").setRequestId("epg_zip");
            try {
                Call<ResponseBody> wsCall = apiProvider.getEpgApiWebService().downloadDb(url);
                wsResponse = wsCall.execute();
                summary.setAttempt(wsResponse.code());
                if (wsResponse.isSuccessful()) {
                    ResponseBody zipBody = wsResponse.body();
                    if (zipBody != null) {
                        downloadSync.markDone();
                        statusReporter.report(summary.withSuccess().build());
                        unpackDownload(zipBody, version, url);
                        return;
                    }
                } else {
                    ResponseBody errorBody = wsResponse.errorBody();
                    summary.setAttempt(wsResponse.code());
                    if (errorBody != null) {
                        try {
                            ErrorInfo errorInfo = apiProvider.getResponseConverter().convert(errorBody);
                            if (errorInfo != null) {
                                summary.setMessage(errorInfo.getInternalCode());
                            }
                        } catch (IOException e) {
                            summary.setError(e);
                        }
                    }
                }
                applyDownloadedEpg(version, null, false);
                downloadSync.markFailed();
                statusReporter.report(summary.withFailure().build());
            } catch (InterruptedIOException e) {
                // kept to be rethrown after reporting
                ioException = e;
            } catch (IOException e) {
                applyDownloadedEpg(version, null, false);
                downloadSync.markFailed();
                statusReporter.report(summary.withFailure().setError(e).build());
            }
            // An InterruptedIOException is caught before IOException because it is a subclass. It
            // is reported, the download is marked permanently failed, and it is rethrown wrapped
            // so storeEpgResponse stops before storing the prefix.
            if (ioException != null) {
                statusReporter.report(ErrorReport.builder().setTag("error").setMessage("epg_download_interrupted").build());
                applyDownloadedEpg(version, null, false);
                downloadSync.markFailedPermanently();
                throw new UpdateException(ioException);
            }
        }
    }

    /**
     * The extractor returns the database file path. An empty or null path means failure, so the
     * version stays unchanged and a later check tries again.
     */
    @WorkerThread
    private void unpackDownload(ResponseBody zipBody, String version, String url) {
        String filePath = EpgDbExtractor.extractDatabase(zipBody, application, url);
        if (!TextUtils.isEmpty(filePath)) {
            applyDownloadedEpg(version, filePath, true);
        } else {
            applyDownloadedEpg(version, filePath, false);
        }
    }

    /**
     * Acts only when unzipped is true. The database file is swapped before the version is
     * recorded, so a version is recorded only after its file is in place.
     */
    @WorkerThread
    private void applyDownloadedEpg(String version, String filePath, boolean unzipped) {
        if (unzipped) {
            if (!TextUtils.isEmpty(filePath)) {
                store.replaceDatabase(filePath);
            }
            repository.addVersion(EPG_TYPE, version);
            epgVersion = version;
        }
    }

    @WorkerThread
    @NonNull
    private List<Content> filterVisibleChannels(@NonNull List<Channel> all) {
        List<Content> result = new ArrayList<>();
        for (Channel channel : all) {
            if (channel.isAdult()) {
                result.add(channel);
            }
        }
        return result;
    }

    /**
     * Resolves a label to a channel by a case-insensitive match on the logo URL, and getLabel
     * returns that channel's id, or null when nothing matches. The channel list is re-read from
     * the repository when it is older than 10 seconds.
     */
    MetadataSource channelResolver = new MetadataSource() {
        List<Channel> channels;
        long channelsFetchedAt;

        @Override
        public String getLabel(String input) {
            Content channel = getContent(input);
            if (channel != null) {
                return channel.getId();
            } else {
                return null;
            }
        }

        @Nullable
        @Override
        public Channel getContent(String label) {
            List<Channel> all = cachedChannels();
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getLogoUrl().equalsIgnoreCase(label)) {
                    return all.get(i);
                }
            }
            return null;
        }

        // Synchronized on the resolver object so concurrent lookups don't both reload the list.
        synchronized private List<Channel> cachedChannels() {
            if (channels == null || System.currentTimeMillis() - channelsFetchedAt > 10000) {
                channels = repository.getChannels();
                channelsFetchedAt = System.currentTimeMillis();
            }
            return channels;
        }
    };

    /**
     * Resets the trackers and contents but keeps the EPG database and version.
     */
    @Override
    public void connect() {
        stopSyncs();
    }

    /**
     * Also discards the stored EPG version and database, so the next clearCache downloads a fresh
     * copy.
     */
    @Override
    public void connect(boolean premium) {
        resetEpgVersion();
        stopSyncs();
    }
}
