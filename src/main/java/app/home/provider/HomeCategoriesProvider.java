/*
 * Fetches the home screen's content categories from a remote home API through Retrofit and exposes
 * them as LiveData for a ReminderProvider consumer. Public getters queue background fetches on the
 * network executor and return LiveData right away; the worker methods fill it later with
 * postValue. One fetch splits the response into three lists (watchings, highlights,
 * recommendations), and the other merges all sections into a single list that drops ended
 * programs. Which endpoint is called depends on homeConfig. The `loading` flag and the
 * `cachedContents` channel snapshot are shared state; `reset`, run on session or connectivity
 * changes, clears both and starts new fetches.
 */
package app.home.provider;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.dalrera.android.tv.gaia.v2.ws.home.GaiaV2HomeApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.home.HomeCategories;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.content.ReminderProvider;

import api.model.ErrorInfo;
import api.model.RequestHeaders;
import api.settings.PlayerPreferences;
import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import app.tv.mapper.ContentCache;
import app.tv.mapper.ContentListUtils;
import app.tv.mapper.MetadataSource;
import app.tv.mapper.ResponseMapper;
import app.tv.mapping.TvRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

class HomeCategoriesProvider implements ReminderProvider {

    private static final Logger logger = LoggerFactory.getLogger(HomeCategoriesProvider.class);
    /**
     * Upper bound for waitForContent's polling; with retryDelayMs at 500 this allows roughly ten
     * checks of the channel list.
     */
    private static long timeoutMs = 5000;
    private static long retryDelayMs = 500;

    private TvRepository homeRepository;
    private Application application;
    private ExecutorProvider executors;
    private ContentCache userSession;

    private GaiaApiClient retrofitProvider;
    private GaiaV2HomeApiWebService homeApi;
    private ProfileProvider regionProvider;
    private EventLogger tracker;
    private ErrorReporter eventReporter;
    /**
     * Merged, time-filtered list written only by getHomeCategories2; both getAll and getWatched
     * return it, so whichever fetch finishes last sets its value.
     */
    private MutableLiveData<List<Content>> allCategories = new MutableLiveData<>();

    /**
     * Keeps clearAllReminders from queuing a second split fetch while one is pending; it is set
     * before submitting and cleared at the end of updateHomeSeparatedContentsSync2 or in reset.
     */
    private boolean loading = false;

    /**
     * From the mapping in updateHomeSeparatedContentsSync2, first holds watchings, second holds
     * highlights and third holds recommendations; they are returned by getUpcoming, getLive and
     * getPast.
     */
    private MutableLiveData<List<Content>> firstCategories = new MutableLiveData<>();
    private MutableLiveData<List<Content>> thirdCategories = new MutableLiveData<>();
    private MutableLiveData<List<Content>> secondCategories = new MutableLiveData<>();
    private PlayerPreferences homeConfig;
    /**
     * Channel snapshot read by contentIdResolver and set to null by reset, so the next lookup
     * reloads it.
     */
    private List<Channel> cachedContents;
    /**
     * Passed to ResponseMapper so a resource URI in the response can be resolved to a channel by
     * matching its logo URL.
     */
    private MetadataSource contentIdResolver = new MetadataSource() {
        long lastLoadedAt;

        @Override
        public String getLabel(String resourceUri) {
            // Returns the matching channel's id, or null when no channel matches.
            Content content = getContent(resourceUri);
            return (content != null)? content.getId() : null;
        }

        @Nullable
        @Override
        public Channel getContent(String resourceUri) {
            List<Channel> channels = loadChannels();
            // Linear scan with a case-insensitive comparison; the first channel whose logo URL
            // matches is returned.
            for(int i = 0; i < channels.size(); i++) {
                if (channels.get(i).getLogoUrl().equalsIgnoreCase(resourceUri)) {
                    return channels.get(i);
                }
            }

            return null;
        }

        // Synchronized on the resolver instance, so concurrent lookups do not reload the list at
        // the same time. The list is reloaded when it is null or older than 10000 ms: loaded at t
        // and asked for again at t+12000, it is reloaded, which can block for up to timeoutMs
        // inside waitForContent.
        synchronized private List<Channel> loadChannels() {
            if (cachedContents == null || (System.currentTimeMillis() - lastLoadedAt) > 10000) {
                waitForContent();
                cachedContents = homeRepository.getChannels();
                lastLoadedAt = System.currentTimeMillis();
            }
            return cachedContents;
        }
    };

    HomeCategoriesProvider(TvRepository homeRepository, Application application, ExecutorProvider executors,
                           ContentCache userSession, GaiaApiClient retrofitProvider, ProfileProvider regionProvider,
                           EventLogger tracker, @Nullable PlayerPreferences homeConfig,
                           ErrorReporter eventReporter) {
        this.homeRepository = homeRepository;
        this.application = application;
        this.executors = executors;
        this.userSession = userSession;
        this.regionProvider = regionProvider;
        this.tracker = tracker;
        this.homeConfig = homeConfig;
        this.eventReporter = eventReporter;
        this.retrofitProvider = retrofitProvider;
        // Endpoint rule: a config that is present, not enabled and has a deviceName selects the
        // service bound to that deviceName; anything else uses the default service. The same test
        // is repeated in setHomeConfig and in both fetch methods, so all copies must change
        // together.
        if (this.homeConfig != null && !this.homeConfig.enabled && this.homeConfig.deviceName != null) {
            this.homeApi = this.retrofitProvider.getHomeApiWebServiceAt(this.homeConfig.deviceName);
        } else {
            this.homeApi = this.retrofitProvider.getHomeApiWebService();
        }
    }

    @Override
    public void clearReminders() {
        // Runs the merged fetch with counts 0, 3, 7; its result lands in allCategories.
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                getHomeCategories2(0, 3, 7);
            }
        });
    }

    @Override
    public LiveData<List<Content>> getUpcoming() {
        // Starts a split fetch (skipped if one is already pending) and returns the LiveData
        // immediately; the new value arrives later through postValue.
        clearAllReminders();
        return firstCategories;
    }

    @Override
    public void disconnect() {
        reset();
    }

    @Override
    public void refreshUpcoming() {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                refreshHomeCategories();
            }
        });
    }

    @Override
    public LiveData<List<Content>> getPast() {
        clearAllReminders();
        return thirdCategories;
    }

    @Override
    public LiveData<List<Content>> getAll() {
        // Queues the merged fetch with counts 1, 3, 3 on every call and returns the shared
        // allCategories.
        refreshUpcoming();
        return allCategories;
    }

    @Override
    public LiveData<List<Content>> getLive() {
        clearAllReminders();
        return secondCategories;
    }

    @Override
    public LiveData<List<Content>> getWatched() {
        // Uses the 0, 3, 7 counts but returns the same LiveData as getAll.
        clearReminders();
        return allCategories;

    }

    @Override
    public void clearAllReminders() {

        // The check and set happen on the calling thread, so a second call made while a fetch is
        // pending is ignored.
        if (!loading) {
            loading = true;
            executors.getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    updateHomeSeparatedContentsSync2();
                }
            });
        }
    }

    private void reset() {
        // Clearing loading lets the following clearAllReminders submit a fetch even if an earlier
        // one has not finished.
        loading = false;
        cachedContents = null;
        // With autoPlay on, both the split fetch and the 0, 3, 7 merged fetch run; otherwise only
        // the 1, 3, 3 merged fetch runs.
        if (this.homeConfig != null && this.homeConfig.autoPlay) {
            clearAllReminders();
            clearReminders();
        } else {
            refreshUpcoming();
        }

    }

    @WorkerThread
    private void refreshHomeCategories() {
        getHomeCategories2(1, 3, 3);
    }

    @WorkerThread
    private void updateHomeSeparatedContentsSync2() {
        // The request is built only after userSession.awaitIdle returns.
        userSession.awaitIdle();
        Call<HomeCategories> call = null;
        RequestResult.Builder requestResultBuilder = null;

        if (this.homeConfig != null && !this.homeConfig.enabled && this.homeConfig.deviceName != null) {
            requestResultBuilder = RequestResult.builder()
                    .setTag("cdn")
                    .setRequestId("home_sfrplay_bydtam");
            call = homeApi.getAlternativeHomeCategories();
        } else {
            requestResultBuilder = RequestResult.builder()
                    .setTag("gaia")
                    .setRequestId("home_v1");
            String profileId = regionProvider.getProfileId();
            // The three counts are fixed at 8, 3, 7 here; the fourth argument is true when no
            // profile id is known. The alternative endpoint takes no such arguments.
            call = homeApi.getHomeCategories(8, 3, 7, profileId == null, RequestHeaders.getHeaders(regionProvider));
        }

        try {
            final RequestResult.Builder finalRequestResultBuilder = requestResultBuilder;
            // Executes synchronously on the worker thread; a transport IOException goes to the
            // outer catch.
            Response<HomeCategories> response = call.execute();

            finalRequestResultBuilder.setAttempt(response.code());
            if (response.isSuccessful()) {
                HomeCategories body = response.body();
                // Success is reported before the body is checked, so a null body still counts as
                // success and leaves all three lists unchanged.
                tracker.report(finalRequestResultBuilder.withSuccess().build());
                if (body != null) {
                    // Mapping uses contentIdResolver, which may block while channels load. Each
                    // list is posted only when ContentListUtils.sameContents(new items, current
                    // value) returns true.
                    List<Content> items = ResponseMapper.toContentsWithMetadata(userSession, contentIdResolver, body.getWatchings());
                    if (ContentListUtils.sameContents(items, firstCategories.getValue())) {
                        firstCategories.postValue(items);
                    }
                    items = ResponseMapper.toContentsWithMetadata(userSession, contentIdResolver, body.getHighlights());
                    if (ContentListUtils.sameContents(items, secondCategories.getValue())) {
                        secondCategories.postValue(items);
                    }
                    items = ResponseMapper.toContentsWithMetadata(userSession, contentIdResolver, body.getRecommendations());
                    if (ContentListUtils.sameContents(items, thirdCategories.getValue())) {
                        thirdCategories.postValue(items);
                    }
                }
            } else {
                // Converts the error body to ErrorInfo and reports it; a non-null internal code
                // becomes the result message, and a conversion IOException is attached as the
                // error instead.
                ResponseBody responseBody = response.errorBody();
                finalRequestResultBuilder.setAttempt(response.code());
                if (responseBody != null) {
                    try {
                        ErrorInfo errorInfo = retrofitProvider.getResponseConverter().convert(responseBody);
                        eventReporter.addError(TvError.builder()
                                .withMessage("updateHomeSeparatedContentsSync().onResponse().!isSuccessful()")
                                .withData(errorInfo)
                                .build());
                        if (errorInfo != null) {
                            finalRequestResultBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        eventReporter.addError(TvError.builder()
                                .withMessage("updateHomeSeparatedContentsSync().onResponse().!isSuccessful()")
                                .withCause(e)
                                .build());
                        finalRequestResultBuilder.setError(e);
                    }
                } else {
                    // When there is no error body, the error reporter gets the HTTP code in the
                    // message and the tracker receives the failure result.
                    eventReporter.addError(TvError.builder()
                            .withMessage("updateHomeSeparatedContentsSync().onResponse().!isSuccessful() - Code=" + response.code())
                            .build());
                    tracker.report(finalRequestResultBuilder.withFailure().build());
                }
            }
        } catch (IOException e) {
            eventReporter.addError(TvError.builder().withMessage("updateHomeSeparatedContentsSync().onFailure()").withCause(e).build());
            // requestResultBuilder is never null here, because both branches above assign it
            // before the call runs.
            RequestResult requestResult = requestResultBuilder.withFailure().setError(e).build();
            tracker.report(requestResult);
        }

        // Reached after success, HTTP error or IOException, so the next clearAllReminders can run
        // again; an unchecked exception would skip this line.
        loading = false;
    }

    /**
     * Polls getChannels every retryDelayMs until the list is non-empty or timeoutMs has passed.
     * Interrupts are swallowed and the loop keeps going. If the list stays empty, it returns after
     * about 5 s and loadChannels then caches the empty list for 10 s.
     */
    private void waitForContent() {
        // wait for up to 5 seconds until the homeRepository list is filled up
        long timeWaitingMs = System.currentTimeMillis();

        while ((System.currentTimeMillis() - timeWaitingMs) < timeoutMs && homeRepository.getChannels().size() == 0 ) {
            try { Thread.sleep(retryDelayMs); } catch(InterruptedException e) { }
        }
        int contentsCount = homeRepository.getChannels().size();
    }

    /**
     * Swaps the config and rebinds homeApi with the same endpoint rule as the constructor; it
     * starts no fetch, and a call already being built keeps the old service.
     */
    public void setHomeConfig(PlayerPreferences homeConfig) {
        this.homeConfig = homeConfig;
        if (this.homeConfig != null && !this.homeConfig.enabled && this.homeConfig.deviceName != null) {
            this.homeApi = this.retrofitProvider.getHomeApiWebServiceAt(this.homeConfig.deviceName);
        } else {
            this.homeApi = this.retrofitProvider.getHomeApiWebService();
        }
    }

    @WorkerThread
    private void getHomeCategories2(int first, int second, int third) {
        userSession.awaitIdle();
        Call<HomeCategories> call = null;
        RequestResult.Builder requestResultBuilder = null;

        if (this.homeConfig != null && !this.homeConfig.enabled && this.homeConfig.deviceName != null) {
            requestResultBuilder = RequestResult.builder()
                    .setTag("cdn")
                    .setRequestId("home_sfrplay_bydtam");
            call = homeApi.getAlternativeHomeCategories();
        } else {
            requestResultBuilder = RequestResult.builder()
                    .setTag("gaia")
                    .setRequestId("home_v1");

            String profileId = regionProvider.getProfileId();
            call = homeApi.getHomeCategories(first, second, third, profileId == null, RequestHeaders.getHeaders(regionProvider));
        }

        try {
            final RequestResult.Builder finalRequestResultBuilder = requestResultBuilder;
            Response<HomeCategories> response = call.execute();

            finalRequestResultBuilder.setAttempt(response.code());
            if (response.isSuccessful()) {
                HomeCategories body = response.body();

                tracker.report(finalRequestResultBuilder.withSuccess().build());
                // Stays empty when the body is null, so a null body posts an empty list and clears
                // allCategories.
                ArrayList<Content> items = new ArrayList<>();
                if (body != null) {
                    // load all sections
                    ArrayList<Content> allItems = new ArrayList<>();
                    // Sections are concatenated in the order watchings, recommendations,
                    // highlights; null or empty sections are skipped.
                    if (body.getWatchings() != null && body.getWatchings().size() > 0) {
                        allItems.addAll(ResponseMapper.toContentsWithMetadata(userSession, contentIdResolver, body.getWatchings()));
                    }
                    if (body.getRecommendations() != null && body.getRecommendations().size() > 0) {
                        allItems.addAll(ResponseMapper.toContentsWithMetadata(userSession, contentIdResolver, body.getRecommendations()));
                    }
                    if (body.getHighlights() != null && body.getHighlights().size() > 0) {
                        allItems.addAll(ResponseMapper.toContentsWithMetadata(userSession, contentIdResolver, body.getHighlights()));
                    }
                    // remove old items
                    for(Content content : allItems) {
                        // A Program is kept only while its end time is still ahead of the current
                        // clock; content that is neither Program nor Vod, such as Channel, is
                        // always dropped.
                        if (content instanceof Program) {
                            if (((Program) content).getEndTime() > System.currentTimeMillis()) {
                                items.add(content);
                            }
                        } else if ((content instanceof Vod) && ((Vod)content).getSeasonNumber() > System.currentTimeMillis()) {
                            items.add(content);
                        }
                    }
                }
                allCategories.postValue(items);
            } else {
                ResponseBody responseBody = response.errorBody();
                finalRequestResultBuilder.setAttempt(response.code());
                if (responseBody != null) {
                    try {
                        ErrorInfo errorInfo = retrofitProvider.getResponseConverter().convert(responseBody);
                        eventReporter.addError(TvError.builder().withMessage("getHomeCategories().onResponse().!isSuccessful()").withData(errorInfo).build());
                        if (errorInfo != null) {
                            finalRequestResultBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        eventReporter.addError(TvError.builder().withMessage("getHomeCategories().onResponse().!isSuccessful()").withCause(e).build());
                        finalRequestResultBuilder.setError(e);
                    }
                } else {
                    eventReporter.addError(TvError.builder().withMessage("getHomeCategories().onResponse().!isSuccessful() - Code=" + response.code()).build());
                }

                // Unlike the split fetch, this path reports the failure to the tracker whether or
                // not an error body was present.
                tracker.report(finalRequestResultBuilder.withFailure().build());
            }
        } catch (IOException e) {
            eventReporter.addError(TvError.builder().withMessage("getHomeCategories().onFailure()").withCause(e).build());
            RequestResult requestResult = requestResultBuilder.withFailure().setError(e).build();
            tracker.report(requestResult);
        }
    }

    @Override
    public void onSessionChanged() {
        // Any session change resets the provider, which drops the channel cache and refetches.
        reset();
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        // The connected value is not read; both connecting and disconnecting trigger the same
        // reset.
        reset();
    }
}
