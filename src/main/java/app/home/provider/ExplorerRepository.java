/*
 * Supplies the explore screen with category rows, a merged For You row, category products, content
 * details, similar titles and ratings, by calling the Gaia VOD, recommendation and stores web
 * services. Public entry points such as getChannels, observeEpg, observeContent and observeSimilar
 * return a LiveData at once and queue blocking Retrofit calls on the network executor. The worker
 * methods map the responses through ResponseMapper and post the results back to those LiveData
 * objects. The For You row is built from three separately fetched lists (continue watching,
 * recommendations, highlights), which are concatenated and republished whenever one of them is
 * set. LiveData objects are cached in maps keyed by category or content id, so repeated observers
 * share one stream until resetState or disconnect replaces the maps. Request outcomes are reported
 * as RequestResult entries to the event logger, and several paths also file failures with the
 * error reporter.
 */
package app.home.provider;

import com.welvelia.android.sfrplay.R;
import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Environment;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dalrera.android.tv.gaia.v2.ws.reco.GaiaV2RecoApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.reco.RecoRating;
import com.dalrera.android.tv.gaia.v2.ws.stores.GaiaV2StoresApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.vod.GaiaV2VoDBrowsingApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.vod.Movie;
import com.dalrera.android.tv.gaia.v2.ws.vod.Season;
import com.dalrera.android.tv.gaia.v2.ws.vod.Series;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.Identifiable;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.ContentCatalog;
import com.dalrera.android.tv.v2.model.content.ContentCollection;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.content.TvChannelProvider;

import app.cache.executor.ExecutorProvider;
import app.devices.StoreRepository;
import app.gaia.client.GaiaApiClient;
import app.tv.mapper.ContentCache;
import app.tv.mapper.ContentListUtils;
import app.tv.mapper.ResponseMapper;
import app.tv.mapper.VodContentFetcher;
import app.tv.mapping.GroupInfo;
import app.tv.mapping.TvRepository;

import api.model.Category;
import api.model.ErrorInfo;
import api.model.ProgramDetail;
import api.model.RequestHeaders;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Exposes explore data through the TvChannelProvider contract: categories are served as channels,
 * observeEpg returns a category's products or subcategories, and isFavorite marks the
 * continue-watching row.
 */
class ExplorerRepository implements TvChannelProvider {

    /**
     * Id of the For You category, which is built locally in loadCategories rather than fetched;
     * observeEpg recognises it and serves the merged forYouLiveData instead of a product list.
     */
    private static final String FOR_YOU_CATEGORY_ID = "IN_APP_FOR_YOU_CATEGORY_ID";
    /**
     * Id given to the single continue-watching asset in the For You row; isFavorite returns true
     * only for an asset with this id.
     */
    private static final String CW_FOR_YOU_CATEGORY_ID = "IN_APP_CW_FOR_YOU_CATEGORY_ID";
    /**
     * Page size passed to the category, subcategory, highlight, recommendation and similar
     * requests; it also caps the number of continue-watching contents shown in one row.
     */
    private static final int PAGE_SIZE = 8;
    /**
     * Lock threshold for the continue-watching row: with 8 or fewer items in total the row is
     * built locked, with more it is built unlocked.
     */
    private static final int MAX_ITEMS = 8;
    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(ExplorerRepository.class);

    /**
     * Used in setReplayItems to look up the GroupInfo behind each replay category.
     */
    private TvRepository sessionManager;
    private Application application;
    private ExecutorProvider executors;
    /**
     * Passed to ResponseMapper and VodContentFetcher for mapping; awaitIdle is called on it before
     * the category, subcategory and product requests execute.
     */
    private ContentCache dataSource;
    private ProfileProvider profileProvider;
    private EventLogger tracker;
    /**
     * May be null. Only a ContinueWatchingProvider instance supplies continue-watching items,
     * while any non-null provider receives progress refreshes in updateContent.
     */
    @Nullable private IContinueWatchingProvider continueWatchingProvider;
    private ErrorReporter errorReporter;

    private GaiaApiClient apiFactory;
    /**
     * The plain VOD service. Category, subcategory and product requests choose between this one
     * and the one below from the external storage state; detail loads, content reloads and the
     * reload after rating always use this one.
     */
    private GaiaV2VoDBrowsingApiWebService vodApi;
    /**
     * Service obtained from getVodCachedBrowsingApiWebService, used by the browsing requests in
     * every storage state except not mounted and removable.
     */
    private GaiaV2VoDBrowsingApiWebService vodApiFallback;
    private GaiaV2RecoApiWebService recoApi;
    private GaiaV2StoresApiWebService storesApi;

    /**
     * Store access source behind hasChannels and isFavoriteById.
     */
    private StoreRepository accountManager;

    /**
     * Created lazily by getChannels and set back to null by resetState and disconnect;
     * publishCategories does nothing while it is null.
     */
    private MutableLiveData<List<Asset>> categoriesLiveData = null;

    /**
     * Merged For You stream fed by publishForYou. Reset replaces it with a new instance, so
     * observers of the old one stop receiving updates.
     */
    private MutableLiveData<List<Identifiable>> forYouLiveData = new MutableLiveData<>();

    /**
     * One products stream per category asset, created by observeEpg. Background fetches post only
     * to a stream that is already present here.
     */
    private Map<Asset, MutableLiveData<List<Identifiable>>> productsLiveDataByCategory = new HashMap<>();

    /**
     * Content streams keyed by content id. All observeContent callers for the same id share one
     * stream, and updateContent posts into it.
     */
    private Map<String, MutableLiveData<Content>> contentLiveDataById = new HashMap<>();

    /**
     * Time in milliseconds of the last successful content load for each id, used by observeContent
     * to skip a refetch within 2000 ms.
     */
    private Map<String, Long> lastLoadTimes = new HashMap<>();

    /**
     * The three parts of the For You row, concatenated in this order by publishForYou. Each setter
     * clears and refills only its own list.
     */
    private List<Identifiable> continueWatchingItems = new ArrayList<>();
    private List<Identifiable> categoryItems = new ArrayList<>();
    private List<Identifiable> replayItems = new ArrayList<>();

    /**
     * Category placed at the head of the published category list; loadCategories sets the For You
     * asset here, except for the kids profile. It is null after a reset.
     */
    private Asset selectedCategory;

    /**
     * Categories mapped from the last successful category response.
     */
    private List<Asset> categories;

    /**
     * Last available category whose products observeEpg requested; reloadAll fetches its products
     * again.
     */
    private Asset pendingCategory;

    /**
     * Last category whose subcategories were requested; reloadAll repeats that request.
     */
    private Asset pendingSubCategory;

    /**
     * Set only after a successful category response, so each getChannels call keeps requesting
     * categories until one succeeds.
     */
    private boolean categoriesLoaded = false;

    /**
     * False until the first observeEpg call for a category other than For You, which empties
     * productsLiveDataByCategory and sets it. reloadAll sets it back, so the next such call starts
     * again with an empty map.
     */
    private boolean productsMapCleared = false;

    public ExplorerRepository(TvRepository sessionManager,
                              Application application,
                              ExecutorProvider executors,
                              ContentCache dataSource,
                              GaiaApiClient apiFactory,
                              ProfileProvider profileProvider,
                              EventLogger tracker,
                              @Nullable IContinueWatchingProvider unwatchedItemsProvider,
                              ErrorReporter errorReporter,
                              StoreRepository accountManager) {

        // Resolves the four Gaia web services from the client once here, so every later request
        // uses the same service objects held in fields.
        this.sessionManager = sessionManager;
        this.application = application;
        this.executors = executors;
        this.dataSource = dataSource;
        this.profileProvider = profileProvider;
        this.tracker = tracker;
        this.continueWatchingProvider = unwatchedItemsProvider;
        this.errorReporter = errorReporter;

        this.apiFactory = apiFactory;
        this.vodApi = apiFactory.getVodBrowsingApiWebService();
        this.vodApiFallback = apiFactory.getVodCachedBrowsingApiWebService();
        this.recoApi = apiFactory.getRecoApiWebService();
        this.storesApi = apiFactory.getStoresApiWebService();

        this.accountManager = accountManager;
    }

    /**
     * Fetches store highlights and turns them into the replay part of the For You row via
     * setReplayItems. It makes a blocking call, so it is only reached through loadHighlightsAsync
     * on the network executor. A failed response or IOException is reported to the tracker as a
     * failure and leaves the replay part unchanged.
     */
    @WorkerThread
    private void fetchHighlights() {

        RequestResult.Builder trackerResultBuilder = RequestResult.builder().setTag("gaia").setRequestId("highlights_v1");

        Call<List<Category>> highlightListCall = storesApi.getHighlights(profileProvider.getProfile(), PAGE_SIZE, RequestHeaders.getHeaders(profileProvider));
        try {
            Response<List<Category>> response = highlightListCall.execute();
            trackerResultBuilder.setAttempt(response.code());
            if (response.isSuccessful()) {
                // setReplayItems also accepts a null body and then publishes an empty replay part.
                setReplayItems(response.body());
            } else {
                // On an error status, the body is converted to ErrorInfo so its internal code can
                // go into the report; if the conversion throws, its IOException is attached
                // instead.
                okhttp3.ResponseBody errorBody = response.errorBody();
                trackerResultBuilder.setAttempt(response.code());
                if (errorBody != null) {
                    try {
                        ErrorInfo errorInfo = apiFactory.getResponseConverter().convert(errorBody);
                        if (errorInfo != null) {
                            trackerResultBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        trackerResultBuilder.setError(e);
                    }
                }

                tracker.report(trackerResultBuilder.withFailure().build());
            }
        } catch (IOException e) {
            tracker.report(trackerResultBuilder.withFailure().setError(e).build());
        }
    }

    /**
     * Builds a new list on every call, so the value handed to observers is not touched when a part
     * is later cleared. Example: 1 continue-watching asset, 3 recommendation assets and 2 replay
     * assets publish a 6-item list in that order.
     */
    private void publishForYou() {
        List<Identifiable> allItems = new ArrayList<>();
        allItems.addAll(continueWatchingItems);
        allItems.addAll(categoryItems);
        allItems.addAll(replayItems);

        // LiveData.setValue may only be called on the main thread, so background callers such as
        // the fetch methods go through postValue, which delivers the value on the main thread
        // later.
        boolean isMainThread = Looper.getMainLooper().equals(Looper.myLooper());
        if (isMainThread) {
            forYouLiveData.setValue(allItems);
        } else {
            forYouLiveData.postValue(allItems);
        }
    }

    /**
     * Builds the category list: it first publishes the local For You entry, then fetches the VOD
     * categories and publishes them behind it. It blocks on dataSource.awaitIdle before doing
     * anything else. It runs on the network executor, queued by requestCategories.
     */
    @WorkerThread
    private void loadCategories() {

        dataSource.awaitIdle();

        // FOR YOU category
        String profile = profileProvider.getProfile();
        // The kids profile gets no For You entry, and selectedCategory keeps its previous value,
        // which is null after a reset.
        if (!TextUtils.equals(profile, "kids")) {
            Asset forYouCategory = Asset.builder()
                        .withId(FOR_YOU_CATEGORY_ID)
                        .withSection(Asset.Section.VOD_CATEGORY)
                        .withTitle(application.getString(R.string.explore_category_for_you))
                        .withAvailable(true)
                        .withLocked(true)
                        .build();
            // Publishes right away, so the For You entry appears before the network response,
            // either alone or with categories kept from an earlier load.
            setCurrentCategory(forYouCategory);
        }

        RequestResult.Builder trackerResultBuilder = RequestResult.builder().setTag("gaia").setRequestId("categories_v1");

        Call<List<Category>> categoryListCall;

        // The web service is chosen from the external storage state
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                Environment.isExternalStorageRemovable()) {
            categoryListCall = vodApi.getCategories("Store::NeoStore", profileProvider.getProfile(), PAGE_SIZE, RequestHeaders.getHeaders(profileProvider));
        } else {
            categoryListCall = vodApiFallback.getCategories("Store::NeoStore", profileProvider.getProfile(), PAGE_SIZE, RequestHeaders.getHeaders(profileProvider));
        }

        try {
            Response<List<Category>> response = categoryListCall.execute();
            trackerResultBuilder.setAttempt(response.code());
            if (response.isSuccessful()) {
                // Marked as loaded before mapping, so a later requestCategories(false) only
                // republishes cached data and does not fetch again.
                categoriesLoaded = true;
                List<Category> gaiaCategories = response.body();
                tracker.report(trackerResultBuilder.withSuccess().build());
                // setCategories publishes the For You entry, if there is one, followed by the
                // mapped categories.
                setCategories(ResponseMapper.toCategoryAssets(dataSource, gaiaCategories, Asset.Section.VOD_CATEGORY));
            } else {
                okhttp3.ResponseBody errorBody = response.errorBody();
                trackerResultBuilder.setAttempt(response.code());
                if (errorBody != null) {
                    try {
                        ErrorInfo errorInfo = apiFactory.getResponseConverter().convert(errorBody);

                        // The converted ErrorInfo, which may be null, is filed as the error's data
                        // together with a fixed message.
                        errorReporter.addError(TvError.builder().withMessage("getExplorerCategories().onResponse().!isSuccessful()").withData(errorInfo).build());

                        if (errorInfo != null) {
                            trackerResultBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        errorReporter.addError(TvError.builder().withMessage("getExplorerCategories().onResponse().!isSuccessful()").withCause(e).build());

                        trackerResultBuilder.setError(e);
                    }
                } else {
                    // Without an error body, only the status code goes into the error message.
                    errorReporter.addError(TvError.builder().withMessage("getExplorerCategories().onResponse() - Code=" + response.code()).build());
                }
                tracker.report(trackerResultBuilder.withFailure().build());
            }
        } catch (IOException e) {
            // A transport failure leaves categoriesLoaded false, so the next getChannels call
            // requests the categories again.
            errorReporter.addError(TvError.builder().withMessage("getExplorerCategories().onFailure()").withCause(e).build());

            tracker.report(trackerResultBuilder.withFailure().setError(e).build());
        }
    }

    @Override
    public void refresh() {
        // Forces a new category request even when categories have already loaded.
        requestCategories(true);
    }

    @Override
    public LiveData<List<Asset>> getChannels() {

        if (categoriesLiveData == null) {
            categoriesLiveData = new MutableLiveData<>();
        }

        requestCategories(false);

        return categoriesLiveData;

    }

    /**
     * Syncs the stores before asking for access, so the answer reflects that sync. It is annotated
     * to run off the main thread.
     */
    @WorkerThread
    @Override
    public boolean hasChannels() {
        accountManager.syncStores();
        return accountManager.hasStoreAccess();
    }

    @Override
    public void reset() {
        resetState();
    }

    @Override
    public void disconnect() {
        categoriesLiveData = null;

        selectedCategory = null;

        continueWatchingItems = new ArrayList<>();
        categoryItems = new ArrayList<>();
        replayItems = new ArrayList<>();
        forYouLiveData = new MutableLiveData<>();

        categories = null;
        productsLiveDataByCategory = new HashMap<>();
        contentLiveDataById = new HashMap<>();
        lastLoadTimes = new HashMap<>();

        categoriesLoaded = false;
    }

    @Override
    public boolean isFavoriteById(String id) {
        return accountManager.hasAccess(id);
    }

    /**
     * Replaces the recommendation part of For You. Every asset is rebuilt as available and locked,
     * then the merged row is republished.
     */
    private void setCategoryItems(List<Asset> assets) {
        categoryItems.clear();

        for (Asset asset : assets) {
            Asset accessibleAsset = Asset.toBuilder(asset).withAvailable(true).withLocked(true).build();
            categoryItems.add(accessibleAsset);
        }

        publishForYou();
    }

    /**
     * Replaces the replay part of For You with one asset for each highlight category that maps to
     * an asset and has a group with access. A null list leaves the part empty, and the merged row
     * is republished in every case.
     */
    private void setReplayItems(List<Category> gaiaCategories) {
        replayItems.clear();

        if (gaiaCategories != null) {

            for (Category category : gaiaCategories) {

                Asset templateAsset = ResponseMapper.toCategoryAsset(dataSource, category, Asset.Section.REPLAY_CATALOG);

                if (templateAsset != null) {
                    // Try to load the group of this category
                    GroupInfo group = sessionManager.getGroup(templateAsset.getId());

                    // Show group only if we found it and have an access to it
                    if (group != null && group.getAccess()) {
                        // The group's images replace the category images, the asset is unlocked,
                        // and the group id is attached under the extra key
                        // extra_replay_legal_terms.
                        Asset replayAsset = Asset.toBuilder(templateAsset)
                                .withImages(group.getImages())
                                .withLocked(false)
                                .withExtra("extra_replay_legal_terms", group.getId()).build();
                        replayItems.add(replayAsset);
                    }

                }

            }

        }

        publishForYou();

    }

    /**
     * Queues fetchRecommendations on the network executor and returns at once.
     */
    private void loadRecommendationsAsync() {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchRecommendations();
            }
        });
    }

    /**
     * Queues fetchHighlights on the network executor and returns at once.
     */
    private void loadHighlightsAsync() {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchHighlights();
            }
        });
    }

    @Override
    public boolean isFavorite(Asset channel) {
        return channel != null && TextUtils.equals(channel.getId(), CW_FOR_YOU_CATEGORY_ID);
    }

    /**
     * With force set, or before the first successful load, queues loadCategories on the network
     * executor. Otherwise it only republishes the cached selection and categories, and only when
     * the stream exists but holds no value.
     */
    private void requestCategories(boolean force) {

        if (force || !categoriesLoaded) {

            executors.getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    loadCategories();
                }
            });

        } else if (categoriesLiveData != null  && categoriesLiveData.getValue() == null) {
            publishCategories(selectedCategory, categories);
        }
    }

    /**
     * Records the category as pending before queuing the fetch, so reloadAll can repeat the last
     * subcategory request after a session refresh.
     */
    private void loadSubCategoriesAsync(final Asset category) {

        pendingSubCategory = category;

        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchSubCategories(category);
            }
        });
    }

    /**
     * Fetches the recommendation home rows and passes them to setCategoryItems as RECOMMENDATION
     * assets. The boolean argument is true when the profile provider has no profile id. On failure
     * the recommendation part keeps its previous items and only the tracker is told.
     */
    @WorkerThread
    private void fetchRecommendations() {
        RequestResult.Builder trackerResultBuilder = RequestResult.builder().setTag("gaia").setRequestId("reco_v1");

        Call<List<Category>> recoCategoriesResponseCall = recoApi.getRecoHome(PAGE_SIZE, profileProvider.getProfileId() == null, RequestHeaders.getHeaders(profileProvider));

        try {
            Response<List<Category>> response = recoCategoriesResponseCall.execute();

            trackerResultBuilder.setAttempt(response.code());

            if (response.isSuccessful()) {
                List<Category> gaiaRecoCategories = response.body();
                tracker.report(trackerResultBuilder.withSuccess().build());
                setCategoryItems(ResponseMapper.toCategoryAssets(dataSource, gaiaRecoCategories, Asset.Section.RECOMMENDATION));

            } else {
                // Same error-body handling as the other requests: the internal code from ErrorInfo
                // goes into the report, or the conversion's IOException does.
                okhttp3.ResponseBody errorBody = response.errorBody();
                trackerResultBuilder.setAttempt(response.code());

                if (errorBody != null) {
                    try {
                        ErrorInfo errorInfo = apiFactory.getResponseConverter().convert(errorBody);
                        if (errorInfo != null) {
                            trackerResultBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        trackerResultBuilder.setError(e);
                    }

                }

                tracker.report(trackerResultBuilder.withFailure().build());
            }
        } catch (IOException e) {

            tracker.report(trackerResultBuilder.withFailure().setError(e).build());
        }
    }

    /**
     * Fetches the subcategories of one category and posts them to that category's products stream,
     * if observeEpg registered one. The call is built first, then the method waits on
     * dataSource.awaitIdle, then the call executes.
     */
    @WorkerThread
    private void fetchSubCategories(final Asset category) {

        System.currentTimeMillis();

        RequestResult.Builder trackerResultBuilder = RequestResult.builder().setTag("gaia").setRequestId("subcategories_v1");

        Call<List<Category>> subCategoriesResponseCall;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                Environment.isExternalStorageRemovable()) {
            subCategoriesResponseCall = vodApi.getSubCategories(category.getId(), profileProvider.getProfile(), PAGE_SIZE, RequestHeaders.getHeaders(profileProvider));
        } else {
            subCategoriesResponseCall = vodApiFallback.getSubCategories(category.getId(), profileProvider.getProfile(), PAGE_SIZE, RequestHeaders.getHeaders(profileProvider));
        }

        dataSource.awaitIdle();

        try {
            Response<List<Category>> response = subCategoriesResponseCall.execute();
            trackerResultBuilder.setAttempt(response.code());
            if (response.isSuccessful()) {
                List<Category> gaiaSubCategories = response.body();
                tracker.report(trackerResultBuilder.withSuccess().build());
                // Subcategories are mapped to assets first, then to the Identifiable models that
                // the products stream carries.
                List<Identifiable> convertedSubCategories = ResponseMapper.toCategoryModels(ResponseMapper.toCategoryAssets(dataSource, gaiaSubCategories, Asset.Section.VOD_CATEGORY));
                MutableLiveData<List<Identifiable>> liveData = productsLiveDataByCategory.get(category);
                if (liveData != null) {
                    // Skips the post when the new list matches what observers already hold, as
                    // judged by isSameCategoryList. An empty result always counts as different and
                    // is posted.
                    if (!isSameCategoryList(convertedSubCategories, liveData.getValue())) {
                        liveData.postValue(convertedSubCategories);
                    }
                }
            } else {
                okhttp3.ResponseBody errorBody = response.errorBody();
                trackerResultBuilder.setAttempt(response.code());
                if (errorBody != null) {
                    try {
                        ErrorInfo errorInfo = apiFactory.getResponseConverter().convert(errorBody);
                        errorReporter.addError(TvError.builder().withMessage("updateSubCategoriesSync().onResponse().!isSuccessful()").withData(errorInfo).build());
                        if (errorInfo != null) {
                            trackerResultBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        errorReporter.addError(TvError.builder().withMessage("updateSubCategoriesSync().onResponse().!isSuccessful()").withCause(e).build());
                        trackerResultBuilder.setError(e);
                    }

                } else {
                    // Without an error body, the category id and status code go into the error
                    // message.
                    errorReporter.addError(TvError.builder().withMessage("updateSubCategoriesSync(" + category.getId() + ").onResponse().!isSuccessful() - Code=" + response.code()).build());
                }
                tracker.report(trackerResultBuilder.withFailure().build());
            }
        } catch (IOException e) {
            errorReporter.addError(TvError.builder().withMessage("updateSubCategoriesSync().onFailure()").withCause(e).build());

            tracker.report(trackerResultBuilder.withFailure().setError(e).build());
        }
    }

    /**
     * Queues fetchContinueWatching on the network executor and returns at once.
     */
    private void loadContinueWatchingAsync() {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchContinueWatching();
            }
        });
    }

    @Override
    public LiveData<Content> observeContent(Content content) {
        MutableLiveData<Content> liveData = contentLiveDataById.get(content.getId());
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            liveData.setValue(content);
            contentLiveDataById.put(content.getId(), liveData);
        }

        // Programs data can be already loaded recently, check when last load time
        Long lastLoadTimeMillis = lastLoadTimes.get(content.getId());
        if (lastLoadTimeMillis == null || (System.currentTimeMillis() - lastLoadTimeMillis) > 2000L) {
            VodContentFetcher.fetchAsync(executors, profileProvider, dataSource, apiFactory, vodApi, content, new VodContentFetcher.VodContentListener() {
                @Override
                public void onContentLoaded(Content content) {
                    // The time is keyed by the loaded content's id and recorded only on success,
                    // so after an error the next observeContent tries again.
                    Long lastLoadTimeMillis = System.currentTimeMillis();
                    lastLoadTimes.put(content.getId(), lastLoadTimeMillis);
                    updateContent(content);
                }

                @Override
                public void onError(TvError tvError) {
                    errorReporter.addError(tvError);
                }
            });
        }

        return liveData;
    }

    /**
     * Rebuilds the continue-watching part as a single asset holding up to PAGE_SIZE contents. A
     * null or empty list clears the part without republishing, so the merged row keeps its
     * previous value until another part publishes.
     */
    private void setContinueWatchingItems(List<IContinueWatchingProvider.ContinueWatchingItem> items) {
        continueWatchingItems.clear();

        if (items != null && !items.isEmpty()) {

            Asset.AssetBuilder assetBuilder = Asset.builder()
                    .withId(CW_FOR_YOU_CATEGORY_ID)
                    .withTitle(application.getString(R.string.explore_category_for_you_continue_watching))
                    .withAvailable(true);

            // When the provider is a ContinueWatchingProvider, the lock depends on its total count
            // rather than on the fetched page. Example: 12 items in total with 8 fetched gives 12
            // > 8, so the row is unlocked; 5 in total gives a locked row.
            if (continueWatchingProvider instanceof ContinueWatchingProvider) {
                int numTotalCWItems = ((ContinueWatchingProvider) continueWatchingProvider).getWatchingCount();
                assetBuilder.withLocked(numTotalCWItems <= MAX_ITEMS);
            } else {
                assetBuilder.withLocked(items.size() <= MAX_ITEMS);
            }

            List<Content> distinctItemsToDisplay = new ArrayList<>();
            // Both bounds apply, so at most 8 items are mapped even if the provider returned more.
            for (int i = 0; i < items.size() && i < PAGE_SIZE; i++) {
                distinctItemsToDisplay.add(ResponseMapper.toContentFromContinueWatching(items.get(i)));
            }
            assetBuilder.withContents(distinctItemsToDisplay);

            Asset asset = assetBuilder.build();
            continueWatchingItems.add(asset);

            publishForYou();
        }
    }

    /**
     * Fetches a category's products and posts them, as Identifiable models, to the stream
     * observeEpg registered for it. RECOMMENDATION categories use the reco products endpoint with
     * arguments 0 and 20; every other section uses a VOD service chosen by the storage test.
     */
    @WorkerThread
    private void fetchCategoryProducts(final Asset category) {
        Call<List<ProgramDetail>> categoryProductsResponseCall;

        RequestResult.Builder trackerResultBuilder;

        if (category.getSection() == Asset.Section.RECOMMENDATION) {
            trackerResultBuilder = RequestResult.builder().setTag("gaia").setRequestId("reco_products_v1");
            categoryProductsResponseCall = recoApi.getRecoHomeProducts(category.getId(), 0, 20, RequestHeaders.getHeaders(profileProvider));
        } else {
            trackerResultBuilder = RequestResult.builder().setTag("gaia").setRequestId("category_products_v1");
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                    Environment.isExternalStorageRemovable()) {
                categoryProductsResponseCall = vodApi.getCategoryProducts(category.getId(), RequestHeaders.getHeaders(profileProvider));
            } else {
                categoryProductsResponseCall = vodApiFallback.getCategoryProducts(category.getId(), RequestHeaders.getHeaders(profileProvider));
            }
        }

        // The request is built before this wait and executed after it, as in fetchSubCategories.
        dataSource.awaitIdle();

        try {
            Response<List<ProgramDetail>> response = categoryProductsResponseCall.execute();
            trackerResultBuilder.setAttempt(response.code());

            if (response.isSuccessful()) {
                List<ProgramDetail> gaiaProgramDetails = response.body();
                tracker.report(trackerResultBuilder.withSuccess().build());
                // Nothing is mapped when no stream is registered, for example for a category
                // queued by reloadAll that has not been observed since the map was last emptied.
                MutableLiveData<List<Identifiable>> liveData = productsLiveDataByCategory.get(category);
                if (liveData != null) {
                    List<Content> contentList = ResponseMapper.toContentList(dataSource, gaiaProgramDetails, Asset.Section.VOD_CATEGORY);
                    List<Identifiable> convertedContents = ResponseMapper.toCategoryModelsFromContent(contentList);
                    liveData.postValue(convertedContents);
                }
            } else {
                okhttp3.ResponseBody errorBody = response.errorBody();
                trackerResultBuilder.setAttempt(response.code());
                if (errorBody != null) {
                    try {
                        ErrorInfo errorInfo = apiFactory.getResponseConverter().convert(errorBody);

                        if (errorInfo != null) {
                            trackerResultBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        trackerResultBuilder.setError(e);
                    }
                }

                // On an error status, the category's own contents, or an empty list when it has
                // none, are posted, so observers still receive a value.
                MutableLiveData<List<Identifiable>> liveData = productsLiveDataByCategory.get(category);
                if (liveData != null) {
                    List<Identifiable> subscribeAssets = new ArrayList<>();
                    if (category.getContents() != null) {
                        subscribeAssets.addAll(category.getContents());
                    }
                    liveData.postValue(subscribeAssets);
                }
            }

        } catch (IOException ex) {
            // A transport failure posts nothing, so the stream keeps any earlier value.
            errorReporter.addError(TvError.builder().withMessage("updateCategoryProducts().onFailure()").withCause(ex).build());
            tracker.report(trackerResultBuilder.withFailure().setError(ex).build());
        }
    }

    /**
     * Only a ContinueWatchingProvider can supply items; with a null or other provider the
     * continue-watching part is left untouched.
     */
    @WorkerThread
    private void fetchContinueWatching() {
        if (continueWatchingProvider instanceof ContinueWatchingProvider) {
            setContinueWatchingItems(((ContinueWatchingProvider) continueWatchingProvider).getUnwatchedItems(PAGE_SIZE));
        }
    }

    /**
     * Decides whether a new subcategory list can be skipped. It returns false for a null list, an
     * empty new list or differing sizes. Otherwise it compares, index by index, the contents of
     * positions where both entries are Assets, and ignores other positions. Example: two lists of
     * 3 assets whose contents are pairwise equal return true, so nothing is posted.
     */
    private boolean isSameCategoryList(List<Identifiable> nextList, List<Identifiable> currentList) {
        if (nextList == null || currentList == null) {
            return false;
        }

        if (nextList.size() == 0) {
            return false;
        }

        if (nextList.size() != currentList.size()) {
            return false;
        }

        for (int index = 0; index < nextList.size(); index++) {
            Identifiable next = nextList.get(index);
            if (next instanceof Asset) {
                Asset nextAsset = (Asset) next;
                Identifiable current = currentList.get(index);
                if (current instanceof Asset) {
                    Asset currentAsset = (Asset) current;
                    if (!nextAsset.getContents().equals(currentAsset.getContents())) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns the stream for one category. The For You id starts all three For You loads and
     * returns the shared merged stream. Any other category gets a stream from
     * productsLiveDataByCategory and a load chosen by its section and availability.
     */
    @Override
    public LiveData<List<Identifiable>> observeEpg(final Asset category) {

        // CONTINUE / FOR YOU
        if (TextUtils.equals(category.getId(), FOR_YOU_CATEGORY_ID)) {
            loadContinueWatchingAsync();
            loadRecommendationsAsync();
            loadHighlightsAsync();
            return forYouLiveData;
        }

        // The first call after construction or after reloadAll empties the map, which drops
        // streams from before that point; later calls reuse the entries.
        if (!productsMapCleared) {
            if (productsLiveDataByCategory != null) {
                productsLiveDataByCategory.clear();
            }
            productsMapCleared = true;
        }

        // CATEGORIES / SUBCATEGORIES
        MutableLiveData<List<Identifiable>> liveData = productsLiveDataByCategory.get(category);
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            productsLiveDataByCategory.put(category, liveData);
        }

        // VOD_CATALOG and unavailable categories load subcategories; available categories load
        // products and become pendingCategory for reloadAll. Example: an available VOD_CATEGORY
        // asset loads products, while the same asset marked unavailable loads subcategories.
        if (category.getSection() == Asset.Section.VOD_CATALOG) {
            loadSubCategoriesAsync(category);
        } else if (category.isAvailable()) {
            pendingCategory = category;
            loadCategoryProductsAsync(category);
        } else {
            loadSubCategoriesAsync(category);
        }

        return liveData;
    }

    /**
     * Each of the two setters stores its part and republishes the whole list from both fields, so
     * the final value does not depend on which one is called last.
     */
    private void setCurrentCategory(Asset category) {
        this.selectedCategory = category;
        publishCategories(selectedCategory, categories);
    }

    private void setCategories(List<Asset> assets) {
        this.categories = assets;
        publishCategories(selectedCategory, categories);
    }

    /**
     * Loads full details for one content with blocking execute calls on the calling thread,
     * picking the endpoint by content type. VOD and REPLAY use getMovie, the SERIE types use
     * getSerie and the SEASON types use getSeason, all on vodApi. It returns null when the type is
     * null or unhandled, when the request fails, or when the mapper returns no builder.
     */
    @Override
    public Content loadDetails(Content content) {

        Content.ContentType contentType = content.getContentType();
        if (contentType != null) {
            switch (content.getContentType()) {

                case VOD:
                case REPLAY:

                    RequestResult.Builder movieResultBuilder = RequestResult.builder().setTag("gaia").setRequestId("movie_v1");

                    Call<Movie> movieResponseCall = vodApi.getMovie(content.getId(), RequestHeaders.getHeaders(profileProvider));

                    try {
                        Response<Movie> response = movieResponseCall.execute();

                        movieResultBuilder.setAttempt(response.code());

                        if (response.isSuccessful()) {
                            Movie gaiaMovie = response.body();
                            tracker.report(movieResultBuilder.withSuccess().build());
                            // The mapper receives the original content and its type together with
                            // the response, so fields of the passed content can feed the result.
                            Vod.VodBuilder vodContent = ResponseMapper.toVodBuilder(dataSource, content.getContentType(), content, gaiaMovie);
                            return vodContent != null ? vodContent.build() : null;
                        } else {
                            okhttp3.ResponseBody errorBody = response.errorBody();
                            movieResultBuilder.setAttempt(response.code());
                            if (errorBody != null) {
                                try {
                                    ErrorInfo errorInfo = apiFactory.getResponseConverter().convert(errorBody);

                                    if (errorInfo != null) {
                                        movieResultBuilder.setMessage(errorInfo.getInternalCode());
                                    }
                                } catch (IOException e) {
                                    movieResultBuilder.setError(e);
                                }
                            }

                            // Failures fall through to break and then to the final return null;
                            // callers get no error object.
                            tracker.report(movieResultBuilder.withFailure().build());
                        }

                    } catch (IOException e) {
                        tracker.report(movieResultBuilder.withFailure().setError(e).build());
                    }
                    break;

                case VOD_SERIE:
                case REPLAY_SERIE:

                    RequestResult.Builder serieResultBuilder = RequestResult.builder().setTag("gaia").setRequestId("series_v1");

                    Call<Series> seriesResponseCall = vodApi.getSerie(content.getId(), RequestHeaders.getHeaders(profileProvider));

                    try {
                        Response<Series> response = seriesResponseCall.execute();

                        serieResultBuilder.setAttempt(response.code());

                        if (response.isSuccessful()) {

                            Series gaiaSeries = response.body();
                            tracker.report(serieResultBuilder.withSuccess().build());

                            // Series responses are mapped to a ContentCatalog, which holds the
                            // series as a catalog.
                            ContentCatalog.ContentCatalogBuilder serieContentCatalog = ResponseMapper.toSeriesBuilder(dataSource, content.getContentType(), content, gaiaSeries);
                            return serieContentCatalog != null ? serieContentCatalog.build() : null;

                        } else {

                            okhttp3.ResponseBody errorBody = response.errorBody();
                            serieResultBuilder.setAttempt(response.code());
                            if (errorBody != null) {
                                try {
                                    ErrorInfo errorInfo = apiFactory.getResponseConverter().convert(errorBody);
                                    if (errorInfo != null) {
                                        serieResultBuilder.setMessage(errorInfo.getInternalCode());
                                    }
                                } catch (IOException e) {
                                    serieResultBuilder.setError(e);
                                }
                            }

                            tracker.report(serieResultBuilder.withFailure().build());
                        }

                    } catch (IOException e) {
                        tracker.report(serieResultBuilder.withFailure().setError(e).build());
                    }
                    break;

                case VOD_SEASON:
                case REPLAY_SEASON:

                    RequestResult.Builder seasonResultBuilder = RequestResult.builder().setTag("gaia").setRequestId("season_v1");

                    Call<Season> seasonResponseCall = vodApi.getSeason(content.getId(), RequestHeaders.getHeaders(profileProvider));

                    try {
                        Response<Season> response = seasonResponseCall.execute();

                        seasonResultBuilder.setAttempt(response.code());

                        if (response.isSuccessful()) {

                            Season gaiaSeason = response.body();
                            tracker.report(seasonResultBuilder.withSuccess().build());

                            // Season responses are mapped to a ContentCollection.
                            ContentCollection.ContentCollectionBuilder season = ResponseMapper.toSeasonBuilder(dataSource, content.getContentType(), content, gaiaSeason);
                            return season != null ? season.build() : null;

                        } else {

                            okhttp3.ResponseBody errorBody = response.errorBody();
                            seasonResultBuilder.setAttempt(response.code());
                            if (errorBody != null) {
                                try {
                                    ErrorInfo errorInfo = apiFactory.getResponseConverter().convert(errorBody);
                                    if (errorInfo != null) {
                                        seasonResultBuilder.setMessage(errorInfo.getInternalCode());
                                    }
                                } catch (IOException e) {
                                    seasonResultBuilder.setError(e);
                                }
                            }

                            tracker.report(seasonResultBuilder.withFailure().build());
                        }

                    } catch (IOException e) {
                        tracker.report(seasonResultBuilder.withFailure().setError(e).build());
                    }
                    break;
                default:
                    break;
            }
        }

        return null;
    }

    /**
     * Assembles the published list with selectedCategory first, when set, followed by the
     * categories. Example: For You plus 5 categories gives 6 entries, and no selection with 5
     * categories gives those 5. Nothing is published while categoriesLiveData is null.
     */
    private void publishCategories(Asset selectedCategory, List<Asset> categories) {
        List<Asset> newList = new ArrayList<>();

        if (selectedCategory == null) {
            if (categories != null && categories.size() >= 1) {
                newList.addAll(categories);
            }
        } else {
            newList.add(selectedCategory);

            if (categories != null && !categories.isEmpty()) {
                newList.addAll(categories);
            }
        }

        if (categoriesLiveData != null) {
            List<Asset> currentValue = categoriesLiveData.getValue();
            if (ContentListUtils.sameChannels(newList, currentValue)) {
                // Picks setValue or postValue by thread, as in publishForYou, because this runs
                // both from loadCategories on the executor and from requestCategories on the
                // caller's thread.
                boolean isMainThread = Looper.getMainLooper().equals(Looper.myLooper());
                if (isMainThread) {
                    categoriesLiveData.setValue(newList);
                } else {
                    categoriesLiveData.postValue(newList);
                }
            }
        }
    }

    /**
     * Fetches recommendations for the content's group (page 1, PAGE_SIZE items, in the content's
     * store) and posts them as VOD_CATEGORY contents to the given stream. Failures post nothing
     * and are only reported to the tracker.
     */
    @WorkerThread
    private void fetchSimilar(final Content content, final MutableLiveData<List<Content>> liveData) {
        RequestResult.Builder trackerResultBuilder = RequestResult.builder().setTag("gaia").setRequestId("similar_v1");

        Call<List<ProgramDetail>> similarsResponseCall = recoApi.getRecoForProduct(content.getGroupId(), 1, PAGE_SIZE, content.getStoreId(), RequestHeaders.getHeaders(profileProvider));

        try {
            Response<List<ProgramDetail>> response = similarsResponseCall.execute();
            trackerResultBuilder.setAttempt(response.code());
            if (response.isSuccessful()) {
                List<ProgramDetail> gaiaSimilars = response.body();
                tracker.report(trackerResultBuilder.withSuccess().build());

                List<Content> similarContents = ResponseMapper.toContentList(dataSource, gaiaSimilars, Asset.Section.VOD_CATEGORY);
                liveData.postValue(similarContents);
            } else {
                okhttp3.ResponseBody errorBody = response.errorBody();
                trackerResultBuilder.setAttempt(response.code());
                if (errorBody != null) {
                    try {
                        ErrorInfo errorInfo = apiFactory.getResponseConverter().convert(errorBody);
                        if (errorInfo != null) {
                            trackerResultBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        trackerResultBuilder.setError(e);
                    }
                }

                tracker.report(trackerResultBuilder.withFailure().build());
            }
        } catch (IOException e) {
            tracker.report(trackerResultBuilder.withFailure().setError(e).build());
        }
    }

    /**
     * Refreshes the continue-watching progress for the content first, then posts the content to
     * its stream if observeContent created one; ids that nobody observes are dropped. It uses
     * postValue, so it can run from network callbacks.
     */
    @WorkerThread
    private void updateContent(Content content) {

        if (continueWatchingProvider != null) {
            continueWatchingProvider.refreshProgress(content);
        }

        LiveData<Content> contentLiveData = contentLiveDataById.get(content.getId());
        if (contentLiveData != null) {
            MutableLiveData<Content> mutableContentLiveData = (MutableLiveData<Content>) contentLiveData;
            mutableContentLiveData.postValue(content);
        }
    }

    @Override
    public LiveData<List<Content>> observeSimilar(final Content content) {

        final MutableLiveData<List<Content>> liveData = new MutableLiveData<>();

        if (content.getGroupId() == null) {
            return liveData;
        }

        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchSimilar(content, liveData);
            }
        });

        return liveData;
    }

    @Override
    public void rate(final Content content, Content.UserRating newRating) {

        final int value = ResponseMapper.toRatingValue(newRating);

        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                rateContent(content, value);
            }
        });
    }

    /**
     * Queues fetchCategoryProducts on the network executor; reloadAll also uses it for every known
     * category.
     */
    private void loadCategoryProductsAsync(final Asset category) {
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchCategoryProducts(category);
            }
        });
    }

    @Override
    public void resetState() {
        categoriesLiveData = null;

        selectedCategory = null;

        continueWatchingItems = new ArrayList<>();
        categoryItems = new ArrayList<>();
        replayItems = new ArrayList<>();
        forYouLiveData = new MutableLiveData<>();

        categories = null;
        productsLiveDataByCategory = new HashMap<>();
        contentLiveDataById = new HashMap<>();
        lastLoadTimes = new HashMap<>();

        categoriesLoaded = false;
    }

    /**
     * Sends the rating for the content's group id. On success it reloads the content and passes
     * the result to updateContent; lastLoadTimes is not changed here. Failures go to both the
     * error reporter and the tracker.
     */
    private void rateContent(Content content, int newRating) {
        final String contentId = content.getGroupId();
        RequestResult.Builder trackerResultBuilder = RequestResult.builder().setTag("gaia").setRequestId("rate_v1");

        Call<Void> ratingUpdateResponseCall = recoApi.rate(contentId, new RecoRating(newRating), RequestHeaders.getHeaders(profileProvider));

        try {
            Response response = ratingUpdateResponseCall.execute();
            trackerResultBuilder.setAttempt(response.code());
            if (response.isSuccessful()) {
                tracker.report(trackerResultBuilder.withSuccess().build());

                // Reload the rated content
                VodContentFetcher.fetch(profileProvider, dataSource, apiFactory, vodApi, content, new VodContentFetcher.VodContentListener() {
                    @Override
                    public void onContentLoaded(Content content) {
                        updateContent(content);
                    }

                    @Override
                    public void onError(TvError tvError) {
                        errorReporter.addError(tvError);
                    }
                });

            } else {
                okhttp3.ResponseBody errorBody = response.errorBody();
                trackerResultBuilder.setAttempt(response.code());
                if (errorBody != null) {
                    try {
                        ErrorInfo errorInfo = apiFactory.getResponseConverter().convert(errorBody);
                        errorReporter.addError(TvError.builder().withMessage("rate().onResponse().!isSuccessful()").withData(errorInfo).build());
                        if (errorInfo != null) {
                            trackerResultBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        errorReporter.addError(TvError.builder().withMessage("rate().onResponse().!isSuccessful()").withCause(e).build());
                        trackerResultBuilder.setError(e);
                    }

                } else {
                    // Without an error body, the group id and status code go into the error
                    // message.
                    errorReporter.addError(TvError.builder().withMessage("rate(" + contentId + ").onResponse().!isSuccessful() - Code=" + response.code()).build());
                }
                tracker.report(trackerResultBuilder.withFailure().build());
            }
        } catch (IOException e) {
            errorReporter.addError(TvError.builder().withMessage("rate().onFailure()").withCause(e).build());

            tracker.report(trackerResultBuilder.withFailure().setError(e).build());
        }
    }

    @Override
    public void onSessionRefresh(boolean firstStart) {
        reloadAll();
    }

    /**
     * Forces a category reload, refetches products for every known category and for the pending
     * category, and repeats the last subcategory request. It then re-arms productsMapCleared, so
     * the next observeEpg for a category other than For You empties the products map.
     */
    private void reloadAll() {
        // Cleared before refresh. refresh forces the load anyway, and the flag stays false if that
        // load fails.
        categoriesLoaded = false;
        refresh();

        // Uses the categories from the previous load, because the forced load runs on the executor
        // and may not have finished yet.
        if (categories != null && !categories.isEmpty()) {
            for (Asset category : categories) {
                loadCategoryProductsAsync(category);
            }
        }

        if (pendingSubCategory != null) {
            loadSubCategoriesAsync(pendingSubCategory);
        }

        if (pendingCategory != null) {
            loadCategoryProductsAsync(pendingCategory);
        }

        // Reset after the loads are queued; their results reach only the streams that are still in
        // the map when they arrive.
        productsMapCleared = false;
    }
}
