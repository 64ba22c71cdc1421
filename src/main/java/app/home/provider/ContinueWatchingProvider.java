/*
 * Keeps the signed-in profile's continue-watching list in memory, fetched from the Gaia
 * continue-watching service, and exposes it through LiveData for the count, for pages, for single
 * items and for the latest episode of a series or season, plus plain lookups. Every read path goes
 * through ensureLoaded, which asks shouldRefresh whether to fetch again. A finished fetch goes
 * through publishItems, which replaces the shared items list and then re-posts every observed
 * LiveData. Handed-out LiveData objects are kept in maps so later fetches can update them, and
 * entries with no observers are dropped during those refreshes. Blocking work runs on the network
 * executor, and playback positions also send progress reports to the SPI report service.
 */
package app.home.provider;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dalrera.android.tv.broker.v2.ws.SpiReportApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.cw.GaiaV2ContinueWatchingApiWebService;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.Item;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.Response2;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.ProfileProvider;

import api.model.ErrorInfo;
import api.model.ProgramDetail;
import api.model.RequestHeaders;

import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import app.report.ReportConfig;
import app.report.ReportParams;
import app.report.SpiReportClient;
import app.tv.mapper.ContentCache;
import app.tv.mapper.ResponseMapper;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.Response;

public class ContinueWatchingProvider implements IContinueWatchingProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(ContinueWatchingProvider.class);

    /**
     * UNKNOWN before any fetch, PENDING while one is queued or running, NONE when the last fetch
     * found no signed-in profile, and DONE after a signed-in fetch ended, whether it succeeded or
     * failed.
     */
    private enum FetchState { UNKNOWN, NONE, PENDING, DONE }

    private FetchState fetchState = FetchState.UNKNOWN;
    /**
     * Wall-clock times of the last successful and the last failed fetch, set by markFetched. The
     * value -1 means none yet, and shouldRefresh treats it as no recent fetch because it only
     * checks values above zero.
     */
    private long lastSuccessTime = -1;
    private long lastFailureTime = -1;
    /**
     * Set by forceRefresh, invalidate, playback positions, clear and disconnect, and cleared by
     * markFetched. Inside the five-minute window after a success, this flag alone decides whether
     * to fetch again.
     */
    private boolean needsRefresh = true;

    private Application application;
    private ExecutorProvider appExecutors;
    private ContentCache watchingCache;
    private GaiaApiClient retrofitProvider;
    private ReportConfig apiConfig;

    private ApplicationProvider trackingProvider;
    private ProfileProvider userProvider;
    private EventLogger profileStore;
    private ErrorReporter dataProvider;

    private GaiaV2ContinueWatchingApiWebService gaiaApi;
    private SpiReportApiWebService spiReportApi;

    /**
     * Page LiveData keyed by pageKey, so callers asking for the same offset and limit share one
     * object, which postPageValues keeps updated.
     */
    private Map<String, MutableLiveData<List<ContinueWatchingItem>>> pagedLiveData = new ConcurrentHashMap<>();
    /**
     * Per-content LiveData from getItemLiveData, keyed by content id and re-posted by
     * refreshCountLiveData.
     */
    private Map<String, MutableLiveData<ContinueWatchingItem>> itemLiveDataById = new ConcurrentHashMap<>();
    /**
     * Latest-episode LiveData from getLatestItemLiveData, keyed by the series or season id and
     * re-posted by refreshItemsLiveData.
     */
    private Map<String, MutableLiveData<ContinueWatchingItem>> itemLiveDataByContentId = new ConcurrentHashMap<>();
    /**
     * Names set by setPlayerName and setSourceName, keyed by content id. They are read back by the
     * label and description getters and sent with playback reports.
     */
    private Map<String, String> playerNames = new HashMap<>();
    private Map<String, String> sourceNames = new HashMap<>();
    private MutableLiveData<Response2<Integer>> countLiveData = new MutableLiveData<>();
    private MutableLiveData<List<ContinueWatchingItem>> itemsLiveData = new MutableLiveData<>();
    /**
     * The last published list. It is null until the first publish or clear, and it is replaced as
     * a whole rather than edited, apart from the position and duration fields changed in place by
     * updateContentPosition and updateContentDuration.
     */
    private List<ContinueWatchingItem> items = null;

    public ContinueWatchingProvider( Application application, ExecutorProvider appExecutors,
                                     ContentCache watchingCache, GaiaApiClient retrofitProvider, ReportConfig apiConfig,
                                     ApplicationProvider trackingProvider, ProfileProvider userProvider, EventLogger profileStore,
                                     ErrorReporter dataProvider) {
        super();
        this.application = application;
        this.appExecutors = appExecutors;
        this.watchingCache = watchingCache;
        this.retrofitProvider = retrofitProvider;
        this.apiConfig = apiConfig;

        this.trackingProvider = trackingProvider;
        this.userProvider = userProvider;
        this.profileStore = profileStore;
        this.dataProvider = dataProvider;

        // Both web services are built once here and reused for every fetch and every report.
        this.gaiaApi = retrofitProvider.getContinueWatchingApiWebService();
        this.spiReportApi = new SpiReportClient(apiConfig, trackingProvider).createService();
    }

    @Override
    public void clear() {
        // Every LiveData is replaced, so objects handed out earlier stop receiving updates. The
        // new count LiveData starts at zero through setValue, which LiveData only allows on the
        // main thread. fetchState and the success and failure times keep their values.
        needsRefresh = true;
        pagedLiveData = new ConcurrentHashMap<>();
        itemLiveDataById = new ConcurrentHashMap<>();
        itemLiveDataByContentId = new ConcurrentHashMap<>();
        countLiveData  = new MutableLiveData<>();
        countLiveData.setValue(new Response2<>(0));
        itemsLiveData = new MutableLiveData<>();
        items = new ArrayList<>();
        playerNames = new HashMap<>();
        sourceNames = new HashMap<>();
    }

    @Override
    public void disconnect() {
        // Same reset as clear, except that the new count LiveData is left without a value.
        needsRefresh = true;
        pagedLiveData = new ConcurrentHashMap<>();
        itemLiveDataById = new ConcurrentHashMap<>();
        itemLiveDataByContentId = new ConcurrentHashMap<>();
        countLiveData  = new MutableLiveData<>();
        itemsLiveData = new MutableLiveData<>();
        items = new ArrayList<>();
        playerNames = new HashMap<>();
        sourceNames = new HashMap<>();
    }

    @Override
    public void connect() { connect(false); }

    /**
     * The retry flag is ignored, so connecting always forces a fetch.
     */
    @Override
    public void connect(boolean retry) { forceRefresh(); }

    @Override
    public void forceRefresh() {
        // Unlike ensureLoaded, this path skips shouldRefresh and always queues a fetch.
        needsRefresh = true;
        fetchWatchingsAsync();
    }

    @Override
    public String getWatchingLabel(Identifiable content) { return playerNames.get(content.getId()); }

    @Override
    public String getWatchingDescription(Identifiable content) { return sourceNames.get(content.getId()); }

    @Override
    @Deprecated
    public WatchingStatus getWatchingStatus(Identifiable content) { return null; }

    @Override
    public boolean hasContinueWatchingItem(Identifiable content) {
        // On the main thread this check uses the list already held, because ensureLoaded only
        // queues the fetch there. On other threads it may fetch first.
        ContinueWatchingItem item = getContinueWatchingItem(content);
        return item != null;
    }

    @Override
    public int getWatchingCount() {
        List<ContinueWatchingItem> items = getItems();
        // Zero both before the first fetch and when the list is empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public LiveData<Response2<Integer>> getWatchingCountLiveData() {
        ensureLoaded();
        // The count LiveData carries either the item count or the fetch error, as set by
        // publishItems.
        return countLiveData;
    }

    private void refreshAll() {
        // Clearing the success time removes the five-minute grace, so the ensureLoaded calls in
        // the three refresh tasks fetch again unless shouldRefresh's other checks block it.
        lastSuccessTime = -1;
        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Each of these queues its own task on the same executor, so this outer task only
                // dispatches them.
                refreshCountLiveData();
                refreshItemsLiveData();
                postPageValues();
            }
        });
    }

    @WorkerThread
    private void refreshCountLiveData() {
        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ensureLoaded();
                // The keys here are the content ids registered by getItemLiveData. Each observed
                // entry gets a fresh lookup in the held list.
                Set<String> contentIds = itemLiveDataById.keySet();
                for (String contentId : contentIds) {
                    MutableLiveData<ContinueWatchingItem> liveData = itemLiveDataById.get(contentId);
                    if (liveData != null) {
                        // Entries nobody observes are removed while iterating, which a
                        // ConcurrentHashMap key set allows without failing.
                        if (liveData.hasObservers()) {
                            liveData.postValue(findItemByContentId(contentId));
                        } else {
                            itemLiveDataById.remove(contentId);
                        }
                    }
                }
            }
        });
    }

    @WorkerThread
    private void refreshItemsLiveData() {
        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ensureLoaded();
                Set<String> contentIds = itemLiveDataByContentId.keySet();
                for (String contentId : contentIds) {
                    MutableLiveData<ContinueWatchingItem> liveData = itemLiveDataByContentId.get(contentId);
                    if (liveData != null) {
                        if (liveData.hasObservers()) {
                            final ContinueWatchingItem newItem = findLatestItemFor(contentId);
                            final ContinueWatchingItem oldItem = liveData.getValue();
                            // Only posts when the latest item differs by equals from what the
                            // LiveData already holds, so observers are not woken for an unchanged
                            // episode.
                            if (isItemChanged(newItem, oldItem)) {
                                liveData.postValue(newItem);
                            }
                        } else {
                            itemLiveDataByContentId.remove(contentId);
                        }
                    }
                }
            }
        });
    }

    @WorkerThread
    private void postPageValues() {
        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // getItems may fetch synchronously here, because this runs on a worker thread.
                List<ContinueWatchingItem> list = getItems();
                Set<String> keys = pagedLiveData.keySet();
                for (String key : keys) {
                    MutableLiveData<List<ContinueWatchingItem>> liveData = pagedLiveData.get(key);
                    if (liveData != null) {
                        // keys are built by pageKey() as "offset_limit"
                        String[] split = key.split("_");
                        if (liveData.hasObservers()) {
                            // Example: the key "20_10" parses to offset 20 and limit 10 and posts
                            // items 20 to 29, or fewer if the list is shorter.
                            int offset = Integer.parseInt(split[0]);
                            int limit = Integer.parseInt(split[1]);
                            // Keys with a negative offset or a zero limit are kept but never
                            // posted, which also keeps paginate from throwing.
                            if (offset >=0 && limit > 0) {
                                liveData.postValue(paginate(list, offset, limit));
                            }
                        } else {
                            pagedLiveData.remove(key);
                        }
                    }
                }
            }
        });
    }

    @UiThread
    private void fetchWatchingsAsync() {
        // Marked pending before the task is queued, so shouldRefresh refuses further fetches in
        // the meantime.
        fetchState = FetchState.PENDING;
        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchWatchings();
            }
        });
    }

    @WorkerThread
    private void fetchWatchings() {
        fetchState = FetchState.PENDING;
        final ArrayList<ContinueWatchingItem> newItems = new ArrayList<>();
        // Blocks this worker until the profile provider reports the full mode ready, so the
        // logged-in check below sees the settled profile.
        userProvider.waitForReady(ProfileProvider.ProfileMode.FULL);
        if (!userProvider.getCurrentProfile().isLoggedIn()) {
            // A signed-out profile gets an empty list with no error and the state NONE.
            // markFetched is not called, so the success and failure times stay as they were.
            publishItems(newItems, null);
            fetchState = FetchState.NONE;
        } else {
            // Calls awaitIdle on the cache that the mapper below receives, before the request is
            // made.
            watchingCache.awaitIdle();

            // One RequestResult is built per fetch and reported through profileStore as either
            // success or failure, with the HTTP code as its attempt value.
            final RequestResult.Builder getEventBuilder = RequestResult.builder()
                    .setTag("gaia")
                    .setRequestId("watchings_v1");
            Call<List<com.dalrera.android.tv.gaia.v2.ws.cw.ContinueWatchingItem>> call = gaiaApi.getWatchings(userProvider.getProfile(), RequestHeaders.getHeaders(userProvider));
            try {
                // Runs synchronously on this worker thread. Transport errors arrive as IOException
                // and are handled by the outer catch.
                Response<List<com.dalrera.android.tv.gaia.v2.ws.cw.ContinueWatchingItem>> response = call.execute();
                getEventBuilder.setAttempt(response.code());
                if (response.isSuccessful()) {
                    List<com.dalrera.android.tv.gaia.v2.ws.cw.ContinueWatchingItem> body = response.body();
                    profileStore.report(getEventBuilder.withSuccess().build());
                    final ArrayList<ContinueWatchingItem> item = new ArrayList<>();
                    // A null or empty body still counts as a successful fetch and publishes an
                    // empty list with a count of zero.
                    if (body != null && body.size() > 0) {
                        item.addAll(ResponseMapper.toContinueWatchingItems(watchingCache, body));
                    }
                    // markFetched runs before publishItems, so the ensureLoaded calls in the
                    // refresh tasks that publishItems queues find the fetch already recorded.
                    markFetched(true);
                    publishItems(item, null);
                } else {
                    ResponseBody errorBody = response.errorBody();
                    getEventBuilder.setAttempt(response.code());
                    if (errorBody != null) {
                        try {
                            // The error body is converted to ErrorInfo. Its internal code becomes
                            // the report message, and the published error carries the same
                            // ErrorInfo as data.
                            ErrorInfo error = retrofitProvider.getResponseConverter().convert(errorBody);
                            if (error != null) {
                                getEventBuilder.setMessage(error.getInternalCode());
                            }
                            TvError tvError = TvError.builder()

                                    .withMessage("getWatchings().onResponse().!isSuccessful()")
                                    .withData(error)
                                    .build();
                            // Each failure path publishes an empty list together with an error, so
                            // observers lose the previous items and the count LiveData holds the
                            // error instead of a number.
                            publishItems(newItems, tvError);
                        } catch (IOException e) {
                            getEventBuilder.setError(e);
                            TvError tvError = TvError.builder()

                                    .withMessage("getWatchings().onResponse().!isSuccessful()")
                                    .withCause(e)
                                    .build();
                            publishItems(newItems, tvError);
                        }
                    } else {
                        TvError tvError = TvError.builder()

                                .withMessage("getWatchings().onResponse().!isSuccessful() - Code=" + response.code())
                                .build();
                        publishItems(newItems, tvError);
                    }
                    profileStore.report(getEventBuilder.withFailure().build());
                    // Records the failure time, which makes shouldRefresh refuse fetches for the
                    // next 20 s.
                    markFetched(false);
                }
            } catch (IOException e) {
                TvError tvError = TvError.builder()

                        .withMessage("getWatchings().onFailure()")
                        .withCause(e)
                        .build();
                profileStore.report(getEventBuilder.withFailure().setError(e).build());
                publishItems(newItems, tvError);
                markFetched(false);
            }
            // Reached after success, an HTTP error and an IOException alike; only the signed-out
            // branch ends in NONE.
            fetchState = FetchState.DONE;
        }
    }

    @WorkerThread
    private void publishItems(final ArrayList<ContinueWatchingItem> item, final TvError error) {
        // The field is set before any posting, so the refresh tasks queued below read the new
        // list.
        items = item;
        itemsLiveData.postValue(item);
        if (error != null) {
            // With an error, only the error is posted and no count is sent.
            countLiveData.postValue(new Response2<>(error));
        } else {
            countLiveData.postValue(new Response2<>(item.size()));
        }
        refreshCountLiveData();
        refreshItemsLiveData();
        postPageValues();
    }

    // Waits 20 s after a failed fetch; within 5 min of a successful one, only refreshes when flagged.
    private synchronized boolean shouldRefresh() {
        long currentTimeMillis = System.currentTimeMillis();
        // Refuses while a fetch is pending, when the profile is signed out and the last fetch
        // ended in NONE, and within 20 s of a failure. A signed-out profile in state UNKNOWN still
        // passes, so its first fetch runs. Example: a failure at time t blocks every call until t
        // + 20 s.
        if (fetchState == FetchState.PENDING ||
                !(userProvider.getCurrentProfile().isLoggedIn() || fetchState != FetchState.NONE) ||
                (lastFailureTime > 0 && currentTimeMillis - lastFailureTime < 20000L)) {
            return false;
        }
        // Example: after a success at t, a call at t + 4 min returns needsRefresh, while a call at
        // t + 6 min returns true. A success does not clear lastFailureTime, so a failure within
        // the last 20 s still blocks.
        if (lastSuccessTime > 0 && currentTimeMillis - lastSuccessTime <= 300000L) {
            return needsRefresh;
        }
        return true;
    }

    private void ensureLoaded() {
        long currentTimeMillis = System.currentTimeMillis();
        if (shouldRefresh()) {
            // On the main thread the fetch is only queued, and the caller reads whatever list is
            // held now. On any other thread the fetch runs inline and the caller waits for it.
            if (Looper.getMainLooper().equals(Looper.myLooper())) {
                fetchWatchingsAsync();
            } else {
                fetchWatchings();
            }
        }
    }

    /**
     * Shares the instance lock with shouldRefresh while updating the flag and the two times.
     */
    private synchronized void markFetched(boolean success) {
        needsRefresh = false;
        if (success) lastSuccessTime = System.currentTimeMillis();
        else lastFailureTime = System.currentTimeMillis();
    }

    @Override
    public ContinueWatchingItem getContinueWatchingItem(Identifiable content) {
        // Only VOD, series and season content is looked up. Anything else returns null without
        // triggering a load.
        if (isSupported(content)) {
            ensureLoaded();
            return findItemByContentId(content.getId());
        }
        return null;
    }

    @Override
    public LiveData<List<ContinueWatchingItem>> getPageLiveData(final int offset, final int limit) {
        // Example: offset 0 and limit 10 give the key "0_10", which postPageValues splits back
        // into the two numbers.
        final String key = pageKey(offset, limit);
        MutableLiveData<List<ContinueWatchingItem>> liveData = pagedLiveData.get(key);
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            pagedLiveData.put(key, liveData);
        }
        // The page is posted from a worker task, so the returned LiveData stays empty until that
        // task has loaded the list.
        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<ContinueWatchingItem> list = getItems();
                MutableLiveData<List<ContinueWatchingItem>> liveData = pagedLiveData.get(key);
                if (liveData == null) {
                    liveData = new MutableLiveData<>();
                    pagedLiveData.put(key, liveData);
                }
                // A negative offset or a zero limit leaves the LiveData without a value instead of
                // reaching paginate, which would throw.
                if (offset >=0 && limit > 0) {
                    liveData.postValue(paginate(list, offset, limit));
                }

            }
        });
        return liveData;
    }

    private String pageKey(int offset, int limit) {
        return String.valueOf(offset) + "_" + String.valueOf(limit);
    }

    @Override
    public LiveData<ContinueWatchingItem> getLatestItemLiveData(final Identifiable content) {
        MutableLiveData<ContinueWatchingItem> liveData = null;
        // Only Vod content typed as a VOD or replay series or season gets a tracked LiveData keyed
        // by its id.
        if (content instanceof Vod && isSeasonOrSeries(content)) {
            liveData = itemLiveDataByContentId.get(content.getId());
            if (liveData == null) {
                liveData = new MutableLiveData<>();
                itemLiveDataByContentId.put(content.getId(), liveData);
            }
            final MutableLiveData<ContinueWatchingItem> finalLiveData = liveData;
            appExecutors.getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // findLatestItemFor matches the id against each item's series id and season
                    // id, so one call serves both series pages and season pages.
                    ContinueWatchingItem contentItem = findLatestItemFor(content.getId());
                    if (isItemChanged(contentItem, finalLiveData.getValue())) {
                        finalLiveData.postValue(contentItem);
                    }
                }
            });
        } else {
            // Other content gets a new, untracked LiveData. Because setValue is used, this branch
            // must run on the main thread.
            liveData = new MutableLiveData<>();
            liveData.setValue(null);
        }
        return liveData;
    }

    @WorkerThread
    private ContinueWatchingItem findLatestItemFor(String contentId) {
        long currentTimeMillis = System.currentTimeMillis();
        ensureLoaded();
        ContinueWatchingItem candidate = null;
        if (items != null) {
            for (ContinueWatchingItem item : items) {
                if (TextUtils.equals(item.getSerieId(), contentId) || TextUtils.equals(item.getSeasonId(), contentId)) {
                    // Keeps the item with the largest lastUpdateMs among those of this series or
                    // season. On a tie, the earlier item in the list stays. Example: episodes
                    // updated at 100 and 250 give the one at 250.
                    if (candidate == null || candidate.getLastUpdateMs() < item.getLastUpdateMs()) {
                        candidate = item;
                    }
                }
            }
        }
        return candidate;
    }

    @Override
    public LiveData<ContinueWatchingItem> getItemLiveData(final Identifiable content) {
        // The LiveData is registered even for unsupported content, so refreshCountLiveData keeps
        // posting lookups to it while it has observers.
        MutableLiveData<ContinueWatchingItem> liveData = itemLiveDataById.get(content.getId());
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            itemLiveDataById.put(content.getId(), liveData);
        }
        if (isSupported(content)) {
            appExecutors.getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    ensureLoaded();
                    MutableLiveData<ContinueWatchingItem> liveData = itemLiveDataById.get(content.getId());
                    if (liveData == null) {
                        liveData = new MutableLiveData<>();
                        itemLiveDataById.put(content.getId(), liveData);
                    }
                    liveData.postValue(getContinueWatchingItem(content));
                }
            });
        } else {
            // postValue delivers the null later on the main thread, so this branch also works when
            // called off the main thread.
            liveData.postValue(null);
        }
        return liveData;
    }

    @Override
    public void onPlaybackPosition(Playback item, long posInMs, long durInMs) {
        // Marks the list stale, so the next read within the five-minute window refetches, then
        // sends the progress report.
        needsRefresh = true;
        reportPlayback(item, posInMs, durInMs);
    }

    @Override
    public void onPlaybackStarted(Playback item) {}

    @Override
    public void updateContentPosition(Content content, long positionMs) {
        ContinueWatchingItem item = findItemByContentId(content.getId());
        // The held item is changed in place, and no LiveData is posted here.
        if (item != null) item.positionMs = positionMs;
    }

    @Override
    public void updateContentDuration(Content content, long durationMs) {
        ContinueWatchingItem item = findItemByContentId(content.getId());
        // Same as updateContentPosition, for the duration field.
        if (item != null) item.durationMs = durationMs;
    }

    @Override
    public void refreshProgress(Identifiable item) {
        if (item instanceof Vod) {
            Object content = ((Vod) item).getContentItemObject();
            if (content instanceof ProgramDetail) {
                ((ProgramDetail) content).getOffset();
            }
        }
    }

    @Override
    public void onPlaybackChanged(Playback item) {
        // Only playbacks whose getError value is VOD or OTG re-post the held data. No fetch is
        // forced, though the refresh tasks still call ensureLoaded.
        if (isSupported(item)) {
            refreshCountLiveData();
            refreshItemsLiveData();
            postPageValues();
        }
    }

    /**
     * The argument is ignored. The fetch happens on the next read that passes shouldRefresh.
     */
    @Override
    public void invalidate(Identifiable content) { needsRefresh = true; }

    @UiThread
    private void reportPlayback(Playback item, final long positionInMs, final long durationInMs) {
        // Player and source names are looked up by the played item's content id and go into both
        // kinds of report.
        final String contentId = getContentId(item);
        final String media = playerNames.get(contentId);
        final String domain = sourceNames.get(contentId);
        if (item.getItem() != null) {
            if (item.getItem() instanceof Vod) {
                // Vod progress reports are sent only when the config enables logging, and only for
                // the REPLAY and VOD types. A null type returns at once.
                if (apiConfig.loggingEnabled) {
                    final Vod vod = (Vod) item.getItem();
                    if (vod.getContentType() == null) return;
                    switch (vod.getContentType()) {
                        case REPLAY:
                        case VOD:
                            final String id = contentId;
                            final String parentId = getParentId(item);
                            final String title = getContentTitle(item);
                            // The parameters, including position and duration, are built on the
                            // calling thread, and the HTTP call then runs on the network executor.
                            final Map<String, String> params = ReportParams.buildAliveParams(trackingProvider, userProvider,
                                    apiConfig.apiToken, id, parentId, title, positionInMs, durationInMs, media, domain, null);
                            appExecutors.getNetworkExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Call<Void> call = spiReportApi.audApps(params);
                                        retrofit2.Response<Void> response = call.execute();
                                        if (response.isSuccessful()) {
                                        } else {
                                            ResponseBody errorBody = response.errorBody();
                                            if (errorBody != null) {
                                                ErrorInfo error = retrofitProvider.getResponseConverter().convert(errorBody);
                                            }
                                        }
                                    } catch (IOException e) {
                                    }
                                }
                            });
                            break;

                        default:
                            break;
                    }
                }
            } else if (item.getItem() instanceof Channel) {
                // Live channel reports are sent only when debugEnabled is set. They carry the
                // channel code with no position or duration.
                if (apiConfig.debugEnabled) {
                    Channel channel = (Channel) item.getItem();
                    if (channel.getContentType() == null) return;
                    switch (channel.getContentType()) {
                        case CHANNEL:
                            final Map<String, String> params = ReportParams.buildStatusParams(trackingProvider, userProvider,
                                    apiConfig.apiToken, channel.getCode(), media, domain, null);
                            appExecutors.getNetworkExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Call<Void> call = spiReportApi.liveApps(params);
                                        retrofit2.Response<Void> response = call.execute();
                                        if (response.isSuccessful()) {
                                        } else {
                                            ResponseBody errorBody = response.errorBody();
                                            if (errorBody != null) {
                                                ErrorInfo error = retrofitProvider.getResponseConverter().convert(errorBody);
                                            }
                                        }
                                    } catch (IOException e) {
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * The force flag is ignored; every reload drops the success time and re-posts all LiveData.
     */
    @Override
    public void reload(boolean force) { refreshAll(); }

    @Override
    public void setSourceName(Identifiable content, String name) {
        // Null content, null or empty names and non-Content items are ignored. A later name for
        // the same id replaces the earlier one.
        if (content != null && !TextUtils.isEmpty(name) && content instanceof Content) {
            sourceNames.put(content.getId(), name);
        }
    }

    @Override
    public void setPlayerName(Identifiable content, String name) {
        // Unlike setSourceName, this accepts only Vod content.
        if (content != null && !TextUtils.isEmpty(name) && content instanceof Vod) {
            playerNames.put(content.getId(), name);
        }
    }

    @Nullable
    @UiThread
    private ContinueWatchingItem findItemByContentId(String contentId) {
        // Returns the first item whose Content id equals the given id, ignoring case. Returns null
        // when no list is held yet or nothing matches.
        if (items != null) {
            for (ContinueWatchingItem item : items) {
                if (item.getContent() != null
                        && item.getContent() instanceof Content
                        && ((Content) item.getContent()).getId().equalsIgnoreCase(contentId)) {
                    return item;
                }
            }
        }
        return null;
    }

    private boolean isSupported(Object item) {
        if (item == null) return false;
        if (item instanceof Playback) {
            Playback playback = (Playback) item;
            // Playbacks are classified by the enum from getError: VOD and OTG count as supported,
            // and every other value does not.
            switch (playback.getError()) {
                case VOD:
                case OTG:
                    return true;
            }
            return false;
        } else if (item instanceof Content) {
            Content content = (Content) item;
            // Content with no type is unsupported, which also keeps the switch below from
            // receiving null.
            if (content.getContentType() == null) return false;
            switch (content.getContentType()) {
                case VOD:
                case VOD_SERIE:
                case VOD_SEASON:
                    return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Each of these three helpers returns null when the played item is missing or is not Content.
     * The parent id is the group id, and the title sent in reports comes from getStoreId.
     */
    private static String getParentId(Playback item) {
        Item it = item.getItem();
        return (it != null && it instanceof Content) ? ((Content) it).getGroupId() : null;
    }

    private static String getContentId(Playback item) {
        Item it = item.getItem();
        return (it != null && it instanceof Content) ? ((Content) it).getId() : null;
    }

    private static String getContentTitle(Playback item) {
        Item it = item.getItem();
        return (it != null && it instanceof Content) ? ((Content) it).getStoreId() : null;
    }

    /**
     * Two nulls count as unchanged and one null as changed; otherwise ContinueWatchingItem.equals
     * decides.
     */
    public static boolean isItemChanged(ContinueWatchingItem item1, ContinueWatchingItem item2) {
        if (item1 == null && item2 == null) return false;
        if (item1 == null && item2 != null) return true;
        if (item1 != null && item2 == null) return true;
        return !item1.equals(item2);
    }

    private static String toKeyString(Playback item) {
        return item.getUri().toString();
    }

    private boolean isSeasonOrSeries(Identifiable content) {
        if (content instanceof Content) {
            Content result = (Content) content;
            // Replay and VOD seasons and series all qualify, while plain VOD and REPLAY items do
            // not.
            if (result.getContentType() == Content.ContentType.REPLAY_SEASON
                    || result.getContentType() == Content.ContentType.REPLAY_SERIE
                    || result.getContentType() == Content.ContentType.VOD_SEASON
                    || result.getContentType() == Content.ContentType.VOD_SERIE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the held list in order, collecting unfinished items, and stops once limit of them are
     * collected. A negative limit never matches the size, so every unfinished item is returned. A
     * limit of zero returns all unfinished items unless the first item is finished, in which case
     * it returns an empty list.
     */
    List<ContinueWatchingItem> getUnwatchedItems(int limit) {
        List<ContinueWatchingItem> watching = getItems();
        List<ContinueWatchingItem> unwatched = new ArrayList<>();
        if (watching != null) {
            for (ContinueWatchingItem item : watching) {
                if (item.isFinished() == false) {
                    unwatched.add(item);
                }
                if (unwatched.size() == limit) break;
            }
        }
        return unwatched;
    }

    @UiThread
    private List<ContinueWatchingItem> getItems() {
        // May start a fetch, and on worker threads wait for it, before returning the field. It can
        // return null before the first publish.
        ensureLoaded();
        return items;
    }

    @UiThread
    private static <T> List<T> paginate(List<T> from, int offset, int limit) {
        // Invalid pairs throw, so callers in this class check both values first.
        if (offset < 0 || limit <= 0) throw new IllegalArgumentException("invalid page parameters: " + offset);
        if (from == null) return null;
        // An offset past the end gives an empty list, and an offset equal to the size gives an
        // empty subList. Example: with seven items, offset 5 and limit 5 return items 5 and 6, as
        // a subList view of the held list, which publishItems replaces rather than edits.
        if (from.size() < offset) return Collections.emptyList();
        return from.subList(offset, Math.min((offset + limit), from.size()));
    }
}
