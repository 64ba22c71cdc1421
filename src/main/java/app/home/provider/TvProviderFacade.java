/*
 * Builds one content facade for the TV app and routes calls through it. The constructor takes
 * shared collaborators, builds a set of specialised providers from them, and later calls are
 * mostly forwarded to one of those providers. The sub-providers share the same session repository,
 * API client, profile provider, executor, event logger and error reporter. Several of them also
 * take the store repository built first, so the order of construction matters. connect, clear and
 * disconnect walk the providers in a fixed order and skip the optional ones that are null.
 * Content-level calls choose the VOD, replay or EPG provider by the content's type, and a profile
 * listener re-runs connect(false) on activation or deactivation.
 */
package app.home.provider;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import app.cache.executor.ExecutorProvider;
import app.devices.SearchRepository;
import app.devices.StoreRepository;
import app.gaia.client.GaiaApiClient;
import app.tv.mapper.ContentCache;
import app.tv.mapping.ReleaseInfo;
import app.tv.mapping.TvRepository;
import api.settings.PlayerPreferences;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.Playback;
import com.dalrera.android.tv.v2.model.Response2;
import com.dalrera.android.tv.v2.model.Session2;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.AvailabilityProvider;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.ContentRightsProvider;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.LicenseProvider;
import com.dalrera.android.tv.v2.provider.StreamProvider.StreamType;
import com.dalrera.android.tv.v2.provider.content.CombinedProvider;
import com.dalrera.android.tv.v2.provider.content.ParentalProvider;
import com.dalrera.android.tv.v2.provider.content.StreamProvider;
import com.dalrera.android.tv.v2.provider.content.ReminderProvider;
import com.dalrera.android.tv.v2.provider.content.RecordingProvider;
import com.dalrera.android.tv.v2.provider.content.SearchProvider;
import com.dalrera.android.tv.v2.provider.content.TvChannelProvider;

import java.util.List;

/**
 * Holds no content itself: every LiveData handed out comes from a sub-provider. Each facade builds
 * its own new sub-provider instances, so two facades never share their cached state.
 */
public class TvProviderFacade implements ContentProvider2 {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(TvProviderFacade.class);

    private Application application;
    private TvRepository sessionProvider;
    private GaiaApiClient gaiaClient;
    private ApplicationProvider contentProvider;
    private ProfileProvider profileProvider;
    private EventLogger historyProvider;
    private ErrorReporter favoriteProvider;

    /**
     * Null when no continue-watching source is supplied. Of the lifecycle calls, only connect()
     * reaches it. The same possibly-null reference is handed to the explorer, home and
     * content-rating providers.
     */
    @Nullable
    private IContinueWatchingProvider continueWatchingProvider;
    /**
     * Null through the first constructor or when passed as null. connect, clear and disconnect
     * check it, while StoreRepository and ThematicChannelProvider receive it as is, null included.
     */
    @Nullable
    private ContentRightsProvider recentProvider;

    private ContentCache connectionManager;
    private StoreRepository downloadProvider;
    private ReminderProvider recordProvider;
    private StreamProvider playerProvider;
    private TvChannelProvider bookmarkProvider;
    private ParentalProvider replayProvider;
    private SearchProvider catalogProvider;
    private CombinedProvider programProvider;
    /**
     * Typed with the fully qualified search-package SearchProvider, which is a different type from
     * the content-package SearchProvider imported for catalogProvider. It backs search, the full
     * channel list and the channel codes.
     */
    private com.dalrera.android.tv.v2.provider.search.SearchProvider channelProvider;
    private RecordingProvider subscriptionProvider;
    private LicenseProvider streamProvider;

    /**
     * Chains to the full constructor with recentProvider and preferences both null. Instances
     * built here therefore have neither recentProvider nor replayProvider, and getParentalItems
     * returns a LiveData that never gets a value.
     */
    public TvProviderFacade(Application application,
                            TvRepository sessionProvider,
                            ContentCache connectionManager,
                            ExecutorProvider executorProvider,
                            GaiaApiClient gaiaClient,
                            ApplicationProvider contentProvider,
                            ProfileProvider profileProvider,
                            @Nullable IContinueWatchingProvider continueWatchingProvider,
                            AvailabilityProvider availabilityProvider,
                            EventLogger historyProvider,
                            ErrorReporter favoriteProvider) {

        this(application, sessionProvider, connectionManager, executorProvider, gaiaClient, contentProvider, profileProvider, continueWatchingProvider,
                null, availabilityProvider, null, historyProvider, favoriteProvider);
    }

    /**
     * Same as the full constructor with preferences null, so replayProvider is never built and
     * HomeCategoriesProvider starts without preferences.
     */
    public TvProviderFacade(Application application,
                            TvRepository sessionProvider,
                            ContentCache connectionManager,
                            ExecutorProvider executorProvider,
                            GaiaApiClient gaiaClient,
                            ApplicationProvider contentProvider,
                            ProfileProvider profileProvider,
                            @Nullable IContinueWatchingProvider continueWatchingProvider,
                            @Nullable ContentRightsProvider recentProvider,
                            AvailabilityProvider availabilityProvider,
                            EventLogger historyProvider,
                            ErrorReporter favoriteProvider) {

        this(application, sessionProvider, connectionManager, executorProvider, gaiaClient, contentProvider, profileProvider, continueWatchingProvider,
                recentProvider, availabilityProvider, null, historyProvider, favoriteProvider);
    }

    /**
     * Only this constructor can build replayProvider, and only when preferences is non-null with
     * muted set. executorProvider, availabilityProvider and preferences are not stored; they go
     * straight into the providers that use them.
     */
    public TvProviderFacade(Application application,
                            TvRepository sessionProvider,
                            ContentCache connectionManager,
                            ExecutorProvider executorProvider,
                            GaiaApiClient gaiaClient,
                            ApplicationProvider contentProvider,
                            ProfileProvider profileProvider,
                            @Nullable IContinueWatchingProvider continueWatchingProvider,
                            @Nullable ContentRightsProvider recentProvider,
                            AvailabilityProvider availabilityProvider,
                            @Nullable PlayerPreferences preferences,
                            EventLogger historyProvider,
                            ErrorReporter favoriteProvider) {

        this.application = application;
        this.sessionProvider = sessionProvider;
        this.gaiaClient = gaiaClient;
        this.contentProvider = contentProvider;
        this.profileProvider = profileProvider;
        this.historyProvider = historyProvider;
        this.favoriteProvider = favoriteProvider;
        this.continueWatchingProvider = continueWatchingProvider;
        this.recentProvider = recentProvider;
        this.connectionManager = connectionManager;

        // Must be built first because the explorer, home and content-rating providers each take
        // downloadProvider as a constructor argument. Moving this assignment lower would pass them
        // null.
        this.downloadProvider = new StoreRepository(this.sessionProvider, application, executorProvider, this.connectionManager, this.gaiaClient,
                this.recentProvider, this.profileProvider, this.historyProvider, this.favoriteProvider);

        // preferences may be null here. setPreferences can replace it later through setHomeConfig,
        // since recordProvider is always a HomeCategoriesProvider when built by this constructor.
        this.recordProvider = new HomeCategoriesProvider(this.sessionProvider, application, executorProvider, this.connectionManager, this.gaiaClient,
                this.profileProvider, this.historyProvider, preferences, this.favoriteProvider);

        // The ProgramResolver below reads this field each time it runs, not when it is created, so
        // any resolve call depends on this assignment having happened.
        this.playerProvider = new EpgProvider(this.sessionProvider, application, executorProvider, this.gaiaClient,
                this.profileProvider, this.historyProvider, this.favoriteProvider);

        this.bookmarkProvider = new ExplorerRepository(this.sessionProvider, application, executorProvider, this.connectionManager, this.gaiaClient,
                this.profileProvider, this.historyProvider, continueWatchingProvider, this.favoriteProvider, this.downloadProvider);


        // Checked only once. setPreferences never creates replayProvider, so a muted flag set
        // after construction leaves it null and every null check below keeps taking its fallback.
        if(preferences != null && preferences.muted) {
            this.replayProvider =  new HomeRepository(this.sessionProvider, application, executorProvider, this.connectionManager, this.gaiaClient,
                    this.contentProvider, this.profileProvider, this.historyProvider, continueWatchingProvider, this.favoriteProvider, this.downloadProvider, preferences);
        }


        this.catalogProvider = new ThematicChannelProvider(this.sessionProvider, application, executorProvider, this.gaiaClient, this.sessionProvider,
                this.recentProvider, this.profileProvider, this.historyProvider, this.favoriteProvider);

        this.programProvider = new ContentRatingProvider(this.sessionProvider, application, executorProvider, this.gaiaClient, this.profileProvider,
                this.historyProvider, continueWatchingProvider, this.favoriteProvider, this.connectionManager, this.downloadProvider);

        this.channelProvider = new SearchRepository(this.sessionProvider, application, executorProvider, this.connectionManager, this.gaiaClient,
                this.profileProvider, this.historyProvider, this.favoriteProvider);

        this.subscriptionProvider = new VodFavoriteProvider(executorProvider, this.connectionManager, this.gaiaClient, this.sessionProvider,
                this.profileProvider, this.historyProvider, this.favoriteProvider);

        // The anonymous ProgramResolver lets VodContentProvider ask for a channel's current
        // program without holding the EPG provider itself. It runs the same lookup that
        // getCurrentProgram exposes.
        this.streamProvider = new VodContentProvider(executorProvider, this.gaiaClient, this.contentProvider, this.profileProvider,
                availabilityProvider, this.historyProvider, this.favoriteProvider, new LicenseProvider.ProgramResolver() {

            @Override
            @Nullable
            public Program resolve(Channel channel) {
                // Goes through the outer instance's playerProvider field. The result may be null
                // when no program is known, which matches the @Nullable contract.
                return playerProvider.getProgram(channel);
            }

        });

        // listen for profile changes to reconnect the providers
        profileProvider.addListener(connectionListener);
    }

    /**
     * Instance field initializers run before any constructor body, so this listener already exists
     * when the constructor registers it, even though it is declared after the constructors. As an
     * anonymous inner class it holds the facade, so the facade stays reachable while
     * profileProvider keeps the listener.
     */
    private ProfileProvider.ProfileListener connectionListener = new ProfileProvider.ProfileListener() {
        @Override
        @MainThread
        public void onProfileChanged(int status, ProfileProvider.Profile profile) {
            // ACTIVATING and DESACTIVATING share one branch and trigger a non-forced reconnect of every
            // provider. Any other status is ignored.
            switch (status) {
                case ProfileProvider.Profile.ProfileStep.ACTIVATING:
                case ProfileProvider.Profile.ProfileStep.DESACTIVATING: {
                    // Runs the whole connect fan-out with force false. A profile switch therefore
                    // goes through the same ordered steps as an explicit connect(false), including
                    // clearing the subscription records.
                    TvProviderFacade.this.connect(false);
                }
                break;
            }
        }
    };

    @Override
    public void disconnect() {
        // sessionProvider is disconnected first and the always-present providers follow in a fixed
        // order. replayProvider and recentProvider are optional, so they are null-checked;
        // continueWatchingProvider is not disconnected here.
        sessionProvider.disconnect();
        downloadProvider.disconnect();
        connectionManager.disconnect();
        channelProvider.disconnect();
        recordProvider.disconnect();
        bookmarkProvider.disconnect();
        catalogProvider.disconnect();
        programProvider.disconnect();
        playerProvider.disconnect();
        subscriptionProvider.disconnect();
        if (replayProvider != null) {
            replayProvider.disconnect();
        }
        if (recentProvider != null) {
            recentProvider.disconnect();
        }
    }

    /**
     * Each provider gets its own reset-style call rather than one shared method. The order mirrors
     * disconnect, starting with the session contents, and continueWatchingProvider is not touched
     * here.
     */
    @Override
    public void clear() {
        sessionProvider.clearContents();
        downloadProvider.reset();
        // connectionManager is not reset but reconnected with force true, and recentProvider is
        // treated the same way below.
        connectionManager.connect(true);
        channelProvider.reset();
        recordProvider.onSessionChanged();
        bookmarkProvider.resetState();
        catalogProvider.reset();
        programProvider.onReset();
        playerProvider.clearCaches();
        subscriptionProvider.reset();
        if (replayProvider != null) {
            replayProvider.reset();
        }
        if (recentProvider != null) {
            recentProvider.connect(true);
        }
    }

    /**
     * force is passed to every step that takes a flag. subscriptionProvider.clearRecords takes
     * none, so its records are cleared on every connect, forced or not. Of the three lifecycle
     * calls, this is the only one that reaches continueWatchingProvider.
     */
    @Override
    public void connect(boolean force) {
        sessionProvider.connect(force);
        downloadProvider.setAvailable(force);
        connectionManager.connect(force);
        channelProvider.connect(force);
        recordProvider.onConnectivityChanged(force);
        bookmarkProvider.onSessionRefresh(force);
        catalogProvider.onAvailabilityChanged(force);
        programProvider.onAccessChanged(force);
        playerProvider.onSessionChanged(force);
        subscriptionProvider.clearRecords();
        if (replayProvider != null) {
            replayProvider.onSessionRefresh(force);
        }
        if (continueWatchingProvider != null) {
            continueWatchingProvider.connect(force);
        }
        if (recentProvider != null) {
            recentProvider.connect(force);
        }
    }

    /**
     * preferences are not stored here. recordProvider is always a HomeCategoriesProvider as
     * constructed, so the first branch runs on every call. replayProvider gets the new preferences
     * only if its runtime type is a HomeCategoriesProvider, and a null replayProvider stays null.
     */
    public void setPreferences(PlayerPreferences preferences) {
        if(recordProvider != null && recordProvider instanceof HomeCategoriesProvider) {
            ((HomeCategoriesProvider)recordProvider).setHomeConfig(preferences);
        }
        if(replayProvider != null && replayProvider instanceof HomeCategoriesProvider) {
            ((HomeCategoriesProvider)replayProvider).setHomeConfig(preferences);
        }
    }

    @Override
    public void refreshReminders() {
        recordProvider.refreshUpcoming();
    }

    @Override
    public LiveData<List<Content>> getReminders() {
        return recordProvider.getAll();
    }

    @Override
    public LiveData<List<Content>> getUpcomingReminders() {
        return recordProvider.getUpcoming();
    }

    @Override
    public LiveData<List<Content>> getPastReminders() {
        return recordProvider.getPast();
    }

    @Override
    public LiveData<List<Content>> getSeriesReminders() {
        return recordProvider.getLive();
    }

    @Override
    public LiveData<List<Content>> getProgramReminders() {
        return recordProvider.getWatched();
    }

    @Override
    public void clearReminders() {
        recordProvider.clearReminders();
    }

    @Override
    public void syncReminders() {
        // Syncing goes to recordProvider.clearAllReminders, which is a separate method from the
        // clearReminders call that clearReminders above makes.
        recordProvider.clearAllReminders();
    }

    @Override
    public LiveData<List<Asset>> getBookmarks() {
        return bookmarkProvider.getChannels();
    }

    @Override
    public void refreshBookmarks() {
        bookmarkProvider.refresh();
    }

    @Override
    public void clearBookmarks() {
        // Uses bookmarkProvider.reset(), a different entry point from the resetState() call that
        // clear() makes on the same provider.
        bookmarkProvider.reset();
    }

    @Override
    public boolean hasBookmarks() {
        return bookmarkProvider.hasChannels();
    }

    @Override
    public boolean isBookmarked(String assetId) {
        return bookmarkProvider.isFavoriteById(assetId);
    }

    @Override
    public boolean isAssetBookmarked(Asset asset) {
        return bookmarkProvider.isFavorite(asset);
    }

    @Override
    public LiveData<List<Identifiable>> getBookmarkItems(Asset asset) {
        return bookmarkProvider.observeEpg(asset);
    }

    @Override
    @NonNull
    public LiveData<List<Identifiable>> getReplayItems(Asset asset) {
        // Served by the content-rating provider, not by replayProvider. It therefore answers
        // whatever preferences were given at construction.
        return programProvider.getCategoryContents(asset);
    }

    /**
     * replayProvider is built only with preferences whose muted flag is set. Without it, this
     * returns LiveData that never receives a value.
     */
    @Override
    @UiThread
    @NonNull
    public LiveData<List<Identifiable>> getParentalItems(Asset asset) {
        if (replayProvider == null) {
            return new MutableLiveData<>();
        }
        return replayProvider.observeBroadcasts(asset);
    }

    @Override
    public LiveData<Response2<Integer>> getFavoriteCount() {
        return subscriptionProvider.getRecordingProgress();
    }

    @Override
    public void setFavorite(Identifiable identifiable, boolean state) {
        subscriptionProvider.setRecorded(identifiable, state);
    }
    @Override
    public boolean isFavorite(Identifiable identifiable) {
        return subscriptionProvider.isRecorded(identifiable);
    }

    @Override
    public void refreshFavorites() {
        // This is the same call connect() makes on every run, so an explicit refresh and a
        // reconnect clear favorites in the same way.
        subscriptionProvider.clearRecords();
    }

    @Override
    public LiveData<List<Identifiable>> getFavorites() {
        return subscriptionProvider.getRecords();
    }

    @Override
    @UiThread
    public void refreshDownloads() {
        downloadProvider.refresh();
    }

    @Override
    @WorkerThread
    public void syncDownloads() {
        // Annotated for a worker thread, while refreshDownloads above is for the UI thread, so
        // callers must pick the one that matches their thread.
        downloadProvider.syncStores();
    }

    @Override
    public LiveData<List<Asset>> getChannels() {
        // This is the same call as getCatalogAssets(false), so both return the catalog search with
        // the provider-VOD flag off.
        return catalogProvider.observeSearch(false);
    }

    @Override
    public LiveData<List<Asset>> getAllChannels() {
        // Returns the same channelProvider.getSearchResults() result as getSearchResults below.
        // Both refreshChannel and search drive channelProvider through updateQuery.
        return channelProvider.getSearchResults();
    }

    @Override
    public LiveData<List<String>> getChannelCodes() {
        return channelProvider.getSuggestions();
    }

    @Override
    public void refreshChannels() {
        catalogProvider.refreshSync();
    }

    @Override
    public List<Asset> findChannels(String keywords) {
        return channelProvider.searchSync(keywords);
    }

    @Override
    public void refreshChannel(String channelCode, boolean force) {
        // Uses the same updateQuery as search(): channelCode takes the place of the keywords and
        // force the place of submit.
        channelProvider.updateQuery(channelCode, force);
    }

    @Override
    public void search(String keywords, boolean submit) {
        channelProvider.updateQuery(keywords, submit);
    }

    @Override
    public LiveData<List<Asset>> getSearchResults() {
        return channelProvider.getSearchResults();
    }

    @Override
    public LiveData<List<Content>> getSectionContents(Asset.Section type, String itemId) {
        return channelProvider.searchInContext(type, itemId);
    }

    @Override
    public LiveData<List<Content>> getChannelContents(Asset asset) {
        // Makes the same catalogProvider.searchPrograms call as getAssetContents.
        return catalogProvider.searchPrograms(asset);
    }

    @Override
    @NonNull
    @UiThread
    public LiveData<ReleaseInfo> observeReleaseInfo() {
        return playerProvider.getVersionLiveData();
    }

    @Override
    @WorkerThread
    public ReleaseInfo getReleaseInfo() {
        // Synchronous counterpart of observeReleaseInfo, which is why it carries the worker-thread
        // annotation.
        return playerProvider.getVersionInfo();
    }

    @Override
    public void resume() {
        playerProvider.resume();
    }

    @Override
    public void pause() {
        playerProvider.pause();
    }

    @Override
    public void refreshLive() {
        // Refreshing live is done only by stopping playback on playerProvider; nothing is
        // restarted at this level.
        playerProvider.stopPlayback();
    }

    @Override
    @NonNull
    public LiveData<Program> observeCurrentProgram(Channel channel) {
        // Observable form of getCurrentProgram, whose lookup is also what the constructor's
        // ProgramResolver uses.
        return playerProvider.observeProgram(channel);
    }

    @Override
    public @Nullable
    Program getCurrentProgram(Channel channel) {
        return playerProvider.getProgram(channel);
    }

    @Override
    @WorkerThread
    @NonNull
    public com.dalrera.android.tv.v2.provider.epg.model.ChannelPrograms getTimeshiftRange(Channel channel, long fromTimestamp, long toTimestamp) {
        // The timestamps are passed through unchanged, so the caller decides the window and its
        // units.
        return playerProvider.getProgramsBetween(channel, fromTimestamp, toTimestamp);
    }

    @Override
    @WorkerThread
    @NonNull
    public com.dalrera.android.tv.v2.provider.epg.model.ChannelPrograms startTimeshift(Channel channel, long timeshiftTimeStamp, int timeshiftingDuration) {
        // Calls startLivePlayback for the channel at timeshiftTimeStamp with timeshiftingDuration
        // and returns that provider's program window. It must be called on a worker thread.
        return playerProvider.startLivePlayback(channel, timeshiftTimeStamp, timeshiftingDuration);
    }

    @Override
    @WorkerThread
    @NonNull
    public com.dalrera.android.tv.v2.provider.epg.model.ChannelPrograms adjustTimeshift(Channel channel, long fromTimestamp, int adjustmentDuration) {
        // Same shape as startTimeshift, but it calls startPlayback with the adjustment duration
        // instead of startLivePlayback.
        return playerProvider.startPlayback(channel, fromTimestamp, adjustmentDuration);
    }

    @Override
    @WorkerThread
    @NonNull
    public List<Program> getPrograms(String channelCode, boolean startOver) {
        return playerProvider.getProgramsForQuery(channelCode, startOver);
    }

    @Override
    @NonNull
    public LiveData<Long> observeCurrentTime() {
        return playerProvider.getLastUpdateTime();
    }

    @Override
    @NonNull
    public LiveData<List<Asset>> getLiveChannels() {
        return playerProvider.getPlayingChannels();
    }

    @Override
    public void refreshCatalog() {
        // This is the same reset that clear() makes on catalogProvider, while clearCatalog below
        // calls onConnected instead.
        catalogProvider.reset();
    }

    @Override
    public void clearCatalog() {
        catalogProvider.onConnected();
    }

    @Override
    public boolean isCatalogLoaded() {
        return catalogProvider.hasResults();
    }

    @Override
    public LiveData<List<Asset>> getCatalogAssets(boolean vodProviderVod) {
        return catalogProvider.observeSearch(vodProviderVod);
    }

    @Override
    @WorkerThread
    public boolean isCatalogAvailable() {
        return catalogProvider.isSearching();
    }

    /**
     * The rights code is the offer: -1 unknown, 0 prospect, 1 access, 2 premium.
     */
    @Override
    @WorkerThread
    public boolean hasSubscription() {
        // Returns false when there is no current profile or the profile has no rights. Otherwise
        // it is true only when the rights code is strictly greater than Status.ZERO, so a code
        // equal to it gives false.
        ProfileProvider.Profile profile = profileProvider.getCurrentProfile();
        ProfileProvider.Rights rights = profile == null ? null : profile.getRights();
        return rights != null && rights.getCode() > ProfileProvider.Rights.Status.ZERO;
    }

    @Override
    @WorkerThread
    public List<Content> getCatalogContents(boolean vodProviderVod) {
        return catalogProvider.getSearchResults(vodProviderVod);
    }

    @Override
    public LiveData<List<Content>> getAssetContents(Asset ownerAsset) {
        return catalogProvider.searchPrograms(ownerAsset);
    }

    @Override
    @NonNull
    public LiveData<List<Content>> getAllCatalogContents() {
        return catalogProvider.getAllChannels();
    }

    /**
     * The asset queries below also use replayProvider directly. They rely on it having been built,
     * which requires preferences with the muted flag set.
     */
    @Override
    @NonNull
    @UiThread
    public LiveData<List<Asset>> getLockedAssets() {
        return replayProvider.getFavorites();
    }

    @Override
    @NonNull
    public LiveData<List<Asset>> getAllowedAssets() {
        return replayProvider.getRecent();
    }

    @Override
    @NonNull
    @UiThread
    public LiveData<List<Asset>> getParentalAssets() {
        return replayProvider.getSuggestions();
    }

    @Override
    public boolean isLocked(Asset asset) {
        return replayProvider.isAvailable(asset);
    }

    @Override
    @UiThread
    public void refreshParentalControl() {
        replayProvider.resetParental();
    }

    @Override
    @NonNull
    public LiveData<List<Asset>> getReplayAssets() {
        // The replay asset, theme, series and program lists below come from programProvider, not
        // replayProvider, so they do not depend on preferences.
        return programProvider.getPopularCategoriesLive();
    }

    @Override
    @NonNull
    public LiveData<List<Asset>> getReplayThemes() {
        return programProvider.getLocalCategories();
    }

    @Override
    @NonNull
    @WorkerThread
    public List<Asset> getReplayAssetList() {
        return programProvider.fetchPopularCategories();
    }

    @Override
    @NonNull
    public LiveData<List<Asset>> getReplaySeries() {
        return programProvider.getLocalRecommendations();
    }

    @Override
    @NonNull
    public LiveData<List<Asset>> getReplayPrograms() {
        return programProvider.getLocalHighlights();
    }

    @Override
    @NonNull
    public LiveData<Content> getContentDetails(@NonNull Content content) {

        // A null type skips the switch, because switching on a null enum throws
        // NullPointerException. VOD kinds go to bookmarkProvider, replay kinds to programProvider
        // and PROGRAM to playerProvider.
        if (content.getType() != null) {
            switch (content.getType()) {
                case VOD:
                case VOD_SERIE:
                case VOD_SEASON:
                    return bookmarkProvider.observeContent(content);
                case REPLAY:
                case REPLAY_SERIE:
                case REPLAY_SEASON:
                    return programProvider.getContent(content);
                case PROGRAM:
                    return playerProvider.getBroadcast(content);
            }
        }

        // Fallback for a null type or any unmatched type: a LiveData that already holds the given
        // content. LiveData.setValue must run on the main thread, so this path only works when
        // called there.
        MutableLiveData<Content> data = new MutableLiveData<>();
        data.setValue(content);
        return data;
    }

    @Override
    public Content resolveContent(Content content) {
        // content must be non-null because getType is called on it. VOD kinds replace content with
        // the loaded details and reach the final return. Replay kinds return programProvider's
        // result directly, and PROGRAM or any other type returns the argument unchanged.
        if (content.getType() != null) {
            switch (content.getType()) {
                case VOD:
                case VOD_SERIE:
                case VOD_SEASON:
                    content = bookmarkProvider.loadDetails(content);
                    break;
                case REPLAY:
                case REPLAY_SERIE:
                case REPLAY_SEASON:
                    return programProvider.fetchContentDetails(content);
            }
        }
        return content;
    }

    @Override
    public LiveData<List<Content>> getRelatedContents(Content content) {
        // Created up front but returned only for a null or unmatched type, and then it never
        // receives a value. Unlike getContentDetails, PROGRAM content gets no provider here.
        MutableLiveData<List<Content>> data = new MutableLiveData<>();
        if (content.getType() != null) {
            switch (content.getType()) {
                case VOD:
                case VOD_SERIE:
                case VOD_SEASON:
                    return bookmarkProvider.observeSimilar(content);
                case REPLAY:
                case REPLAY_SERIE:
                case REPLAY_SEASON:
                    return programProvider.observeDetails(content);
            }
        }
        return data;
    }

    @Override
    public void rateContent(Content content, Content.UserRating userRating) {
        // Ratings are applied only to VOD and replay kinds. PROGRAM, any other type and a null
        // type are ignored with no feedback to the caller.
        if (content.getType() != null) {
            switch (content.getType()) {
                case VOD:
                case VOD_SERIE:
                case VOD_SEASON:
                    bookmarkProvider.rate(content, userRating);
                    break;
                case REPLAY:
                case REPLAY_SERIE:
                case REPLAY_SEASON:
                    programProvider.setDetails(content, userRating);
                    break;
            }
        }
    }

    @Override
    public LiveData<Response2<Session2>> getLiveSession(@NonNull Channel channel, @NonNull Program program, StreamType streamType) {
        // All playback calls below go to streamProvider, the VodContentProvider whose
        // ProgramResolver reads playerProvider.
        return streamProvider.getLiveSession(channel, program, streamType);
    }

    @Override
    public LiveData<Response2<Playback>> getPlayback(Content content, StreamType streamType) {
        return streamProvider.getPlayback(content, streamType);
    }

    @Override
    public LiveData<Response2<Playback>> getSecuredPlayback(Content content, StreamType streamType, boolean secured) {
        return streamProvider.getSecuredPlayback(content, streamType, secured);
    }

    @Override
    public LiveData<Response2<Playback>> selectPlayback(@NonNull List<Playback> values, StreamType streamType) {
        // Passes the candidate list and stream type to streamProvider, which reports its choice
        // through the returned Response2.
        return streamProvider.selectPlayback(values, streamType);
    }

    /**
     * The resolved playback is delivered through the listener, not returned.
     */
    @Override
    public void requestPlayback(@NonNull Content content, StreamType streamType, @NonNull LicenseListener listener) {
        streamProvider.requestPlayback(content, streamType, listener);
    }

    @Override
    public String resolveUrl(@NonNull Playback playback) {
        // Delegates URL resolution for one Playback to streamProvider; the facade keeps no cache
        // of resolved URLs.
        return streamProvider.resolveUrl(playback);
    }
}
