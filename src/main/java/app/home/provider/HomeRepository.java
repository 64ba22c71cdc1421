/*
 * Serves the home screen data: it loads VOD categories, continue-watching items, configured
 * discovery rows and recommendations from remote services and exposes them as LiveData, along with
 * per-category items, content details, similar titles and ratings. The public get and observe
 * methods run on the UI thread and hand the blocking Retrofit calls to the network executor. The
 * sync fetch methods map each response with ResponseMapper and push the result back through
 * setValue or postValue. Suggestion rows live in three lists that publishCombinedList merges in a
 * fixed order into one LiveData, while VOD categories and the selected category feed a second
 * LiveData. Per-category and per-content LiveData stay cached in maps until reset replaces them.
 */
package app.home.provider;

import com.welvelia.android.sfrplay.R;
import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Environment;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import app.gaia.client.UserAgentInterceptor;
import api.retrofit.NullOnEmptyConverterFactory;
import api.model.Category;
import api.model.ErrorInfo;
import api.model.ProgramDetail;
import api.model.RequestHeaders;
import api.settings.PlayerPreferences;
import app.tv.mapping.TvRepository;
import app.tv.mapper.ContentCache;
import app.tv.mapper.ContentListUtils;
import app.tv.mapper.ResponseMapper;
import app.tv.mapper.VodContentFetcher;
import app.devices.StoreRepository;

import com.dalrera.android.tv.gaia.v2.ws.play.conf.PlayConfResponse;
import com.dalrera.android.tv.gaia.v2.ws.play.conf.PlayConfRow;
import com.dalrera.android.tv.gaia.v2.ws.play.conf.PlayConfSection;
import com.dalrera.android.tv.gaia.v2.ws.play.conf.PlayConfStore;
import com.dalrera.android.tv.gaia.v2.ws.play.conf.PlayV3ConfApiWebService;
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
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.content.ParentalProvider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements ParentalProvider over the home data. Its lists and maps are written both from the UI
 * thread and from network executor threads.
 */
class HomeRepository implements ParentalProvider {

    /**
     * Id given to the continue-watching row built in setContinueWatchingItems. isAvailable returns
     * true only for an asset with this id.
     */
    private static final String CW_DISCOVER_CATEGORY_ID = "IN_APP_CW_DISCOVER_CATEGORY_ID";

    private static final Logger LOG = LoggerFactory.getLogger(HomeRepository.class);

    // endpoints API
    private Retrofit retrofit;
    /**
     * Seconds written into the Cache-Control max-age header of every response on the cached
     * play-conf client. The constructor and setEnvironment both pass it to buildCachedApi.
     */
    private final int cacheMaxAge = 300;

    // api services
    private GaiaV2VoDBrowsingApiWebService vodBrowsingApi, vodCatalogApi;
    /**
     * recoApi serves the uncached reads, the ratings and the similar-content calls. recoApiCached
     * is used only when the storage check in a fetch picks the cached path.
     */
    private GaiaV2RecoApiWebService recoApi, recoApiCached;
    private GaiaV2StoresApiWebService storesApi;

    // api services (play)
    private PlayV3ConfApiWebService playConfApi, cachedPlayConfApi;

    // app dependencies
    private Application context;
    private ErrorReporter errorReporter;
    private EventLogger analytics;
    private ApplicationProvider okHttpProvider;
    private ExecutorProvider executor;
    private ContentCache mapper;
    private ProfileProvider profileProvider;
    /**
     * May be null. Continue-watching rows are produced only when it is a ContinueWatchingProvider
     * instance, but publishContent notifies any non-null provider.
     */
    @Nullable
    private IContinueWatchingProvider continueWatchingProvider;
    private GaiaApiClient serviceFactory;
    /**
     * Used only by getFavorites, which returns its getVodCatalogs LiveData unchanged.
     */
    private StoreRepository homeLiveDataSource;

    // category related info
    private List<Asset> categories;
    /**
     * When non-null, it is placed ahead of the VOD category list in updateCombinedList. reset sets
     * it back to null.
     */
    private Asset selectedCategory;

    // live data observable object
    private MutableLiveData<List<Asset>> categoriesLiveData = null;
    /**
     * Created lazily by getRecent and fed by updateCombinedList. reset returns it to null, so the
     * next getRecent makes a fresh instance.
     */
    private MutableLiveData<List<Asset>> combinedLiveData = null;
    /**
     * Holds one LiveData per category asset, created by observeBroadcasts. Worker fetches post
     * only into an entry that already exists, so results for a category nobody observed are
     * dropped. Lookups rely on Asset equality as the HashMap key.
     */
    private Map<Asset, MutableLiveData<List<Identifiable>>> categoryItems = new HashMap<>();

    // details cache and loading handling
    private Map<String, MutableLiveData<Content>> contentLiveData = new HashMap<>();
    /**
     * Epoch milliseconds of the last successful detail load for each content id. observeContent
     * uses it to skip reloads made within two seconds of the last one.
     */
    private Map<String, Long> lastRefreshTimes = new HashMap<>();

    // settings
    private PlayerPreferences endpointConfig;
    private TvRepository configHelper;

    // Model Lists
    private List<Asset> continueWatchingCategories = new ArrayList<>();
    /**
     * Rows built by fetchPlayConfig. The suggestions list is made from continueWatchingCategories
     * first, then these rows, then recommendationCategories.
     */
    private List<Asset> playConfCategories = new ArrayList<>();
    private List<Asset> recommendationCategories = new ArrayList<>();

    /**
     * Page size sent to the category and recommendation list endpoints. ITEM_LIMIT reuses the same
     * value of 8 to cap subcategories, similar content and continue-watching items.
     */
    private static final int PAGE_SIZE = 8;
    private static final int ITEM_LIMIT = PAGE_SIZE;
    /**
     * Set only after a successful VOD category response. While it is false,
     * refreshCategories(false) still goes to the network. refreshAll and reset clear it.
     */
    private boolean vodCategoriesLoaded = false;

    /**
     * Resolves the browsing, reco and stores services once from serviceFactory. endpointConfig
     * must be assigned before rebuildPlayConfApi and buildCachedApi run, because both read its
     * serverUrl to build their Retrofit instances.
     */
    public HomeRepository(
            TvRepository configHelper,
            Application context,
            ExecutorProvider executor,
            ContentCache mapper,
            GaiaApiClient serviceFactory,
            ApplicationProvider okHttpProvider,
            ProfileProvider profileProvider,
            EventLogger analytics,
            @Nullable IContinueWatchingProvider continueWatchingProvider,
            ErrorReporter errorReporter,
            StoreRepository storeRepository,
            PlayerPreferences endpointConfig) {
        this.configHelper = configHelper;
        this.context = context;
        this.executor = executor;
        this.mapper = mapper;
        this.okHttpProvider = okHttpProvider;
        this.profileProvider = profileProvider;
        this.analytics = analytics;
        this.continueWatchingProvider = continueWatchingProvider;
        this.errorReporter = errorReporter;

        this.serviceFactory = serviceFactory;
        vodBrowsingApi = serviceFactory.getVodBrowsingApiWebService();
        vodCatalogApi = serviceFactory.getVodCachedBrowsingApiWebService();
        recoApi = serviceFactory.getRecoApiWebService();
        recoApiCached = serviceFactory.getRecoCachedApiWebService();
        storesApi = serviceFactory.getStoresApiWebService();

        this.homeLiveDataSource = storeRepository;

        this.endpointConfig = endpointConfig;
        rebuildPlayConfApi();
        buildCachedApi(cacheMaxAge);
    }

    /**
     * Refresh play categories
     */
    @WorkerThread
    private void fetchPlayConfig() {
        // The whole method blocks on call.execute(), so it is only started through
        // fetchPlayConfigAsync on the network executor.
        mapper.awaitIdle();

        Call<PlayConfResponse> call;
        // The uncached service is used only when external storage is not mounted and is removable,
        // for example a removable card that has been taken out. In every other storage state the
        // call goes through cachedPlayConfApi and its 300-second max-age.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                Environment.isExternalStorageRemovable()) {
            call = playConfApi.getConf();
        } else {
            // Internal or external storage is present, use cached call
            call = cachedPlayConfApi.getConf();
        }

        try {
            // A successful response with a null body publishes an empty row list. Non-2xx
            // responses and IOExceptions leave the current rows untouched.
            Response<PlayConfResponse> result = call.execute();
            if (result.isSuccessful()) {
                PlayConfResponse body = result.body();
                List<Asset> rows = new ArrayList<>();
                if (body != null) {
                    // Each configured row becomes one available, locked Asset whose contents are
                    // drawn from its sections.
                    for (PlayConfRow row : body.getOnDemandDiscoverRows()) {
                        Asset.AssetBuilder builder = Asset.builder()
                                .withTitle(row.getLabel())
                                .withAvailable(true)
                                .withLocked(true);
                        List<Content> contents = new ArrayList<>();
                        for (PlayConfSection section : row.getAssets()) {
                            // Pools the category ids of every store in the section. A section with
                            // no ids contributes nothing.
                            List<String> categories = new ArrayList<>();
                            for (PlayConfStore store : section.getStores()) {
                                categories.addAll(store.getCategoryIdList());
                            }
                            if (categories.isEmpty()) {
                                continue;
                            }
                            // take a random category in a list
                            String categoryToFetch = categories.get(new Random().nextInt(categories.size()));
                            // Only the section type "REPLAY" selects a replay category. Any other
                            // type, null included, becomes a VOD category, which also sends
                            // fetchCategoryProducts to the VOD endpoint.
                            Asset category = Asset.builder()
                                    .withId(categoryToFetch)
                                    .withSection(TextUtils.equals(section.getType(), "REPLAY") ? Asset.Section.REPLAY_CATEGORY : Asset.Section.VOD_CATEGORY)
                                    .build();
                            // A null result means the request failed. The section is then skipped
                            // and the rest of the row is kept.
                            List<Content> catContents = fetchCategoryProducts(category);
                            if(catContents != null) {
                                // Takes at most elementCount items without repeats, because each
                                // pick is removed from catContents. For example, elementCount 3
                                // with 5 fetched items yields 3 random items, and elementCount 5
                                // with 2 fetched items yields both.
                                int count = Math.min(section.getElementCount(), catContents.size());
                                List<Content> extracted = new ArrayList<>();
                                // pick random items until the section's element count is reached
                                while (extracted.size() < count) {
                                    extracted.add(catContents.remove(new Random().nextInt(catContents.size())));
                                }
                                contents.addAll(extracted);
                            }
                        }
                        // Rows whose sections all failed or were empty are dropped. Publishing
                        // inside the loop lets finished rows appear before later rows have loaded.
                        if (!contents.isEmpty()) {
                            builder.withContents(contents);
                            rows.add(builder.build());
                            setPlayConfCategories(rows);
                        }
                    }
                }
                // This last publish sets the full row list, and it also covers the case where no
                // row had any contents.
                setPlayConfCategories(rows);
            }
        } catch (IOException e) {
            // ignored
        }
    }

    /**
     * Queues fetchRecoHomeSync on the network executor and returns at once.
     */
    private void fetchRecommendations() {
        executor.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchRecoHomeSync();
            }
        });
    }

    /**
     * Loads recommendation categories, maps them as RECOMMENDATION assets and passes them to
     * setRecommendations. Failures are only reported to analytics, and the previous
     * recommendations stay in place.
     */
    @WorkerThread
    private void fetchRecoHomeSync() {
        mapper.awaitIdle();

        Call<List<Category>> call;
        // One RequestResult builder collects the HTTP code, the outcome and any error detail for
        // the single analytics report sent per call.
        RequestResult.Builder logBuilder = RequestResult.builder().setTag("gaia").setRequestId("reco_v1");
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                Environment.isExternalStorageRemovable()) {
            // The boolean argument is true when the profile has no id. The page size sent is 8.
            call = recoApi.getRecoHome(PAGE_SIZE, profileProvider.getProfileId() == null, RequestHeaders.getHeaders(profileProvider));
        } else {
            // Internal or external storage is present, use cached call
            call = recoApiCached.getRecoHome(PAGE_SIZE, profileProvider.getProfileId() == null, RequestHeaders.getHeaders(profileProvider));
        }

        try {
            Response<List<Category>> result = call.execute();
            logBuilder.setAttempt(result.code());
            if (result.isSuccessful()) {
                List<Category> body = result.body();
                analytics.report(logBuilder.withSuccess().build());
                setRecommendations(ResponseMapper.toCategoryAssets(mapper, body, Asset.Section.RECOMMENDATION));
            } else {
                // For a non-2xx answer, the error body is converted to ErrorInfo so its internal
                // code can be attached to the analytics record. If the conversion throws, that
                // exception is recorded instead.
                ResponseBody errorBodyBody = result.errorBody();
                logBuilder.setAttempt(result.code());
                if (errorBodyBody != null) {
                    try {
                        ErrorInfo errorInfo = serviceFactory.getResponseConverter().convert(errorBodyBody);
                        if (errorInfo != null) {
                            logBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        logBuilder.setError(e);
                    }
                }
                analytics.report(logBuilder.withFailure().build());
            }
        } catch (IOException e) {
            analytics.report(logBuilder.withFailure().setError(e).build());
        }
    }

    /**
     * Copies rows into the existing list instead of keeping the argument. This way rows that
     * fetchPlayConfig adds after this call only show up at its next call.
     */
    private void setPlayConfCategories(List<Asset> rows) {
        playConfCategories.clear();
        playConfCategories.addAll(rows);
        publishCombinedList();
    }

    /**
     * Stores a copy of each recommendation marked available and locked, the same flags the
     * play-conf rows get.
     */
    private void setRecommendations(List<Asset> recommendations) {
        recommendationCategories.clear();
        for (Asset category : recommendations) {
            recommendationCategories.add(Asset.toBuilder(category).withAvailable(true).withLocked(true).build());
        }
        publishCombinedList();
    }

    /**
     * The list is rebuilt on every call in the order continue watching, play-conf rows,
     * recommendations, whichever fetch finished last.
     */
    private void publishCombinedList() {

        List<Asset> combinedList = new ArrayList<>();

        combinedList.addAll(continueWatchingCategories);
        combinedList.addAll(playConfCategories);
        combinedList.addAll(recommendationCategories);

        if (categoriesLiveData != null) {
            // LiveData.setValue is allowed only on the main thread, so calls from worker threads
            // go through postValue. updateCombinedList makes the same check.
            if (Looper.getMainLooper().equals(Looper.myLooper())) {
                categoriesLiveData.setValue(combinedList);
            } else {
                categoriesLiveData.postValue(combinedList);
            }
        }
    }

    /**
     * Loads the top-level VOD categories for the fixed store "Store::NeoStore" and passes them to
     * setCategories. Unlike the recommendation fetch, every failure here is also sent to
     * errorReporter, with the converted ErrorInfo, the conversion exception or the response code.
     */
    @WorkerThread
    private void fetchVodCategoriesSync() {
        mapper.awaitIdle();

        RequestResult.Builder logBuilder = RequestResult.builder().setTag("gaia").setRequestId("categories_v1");
        Call<List<Category>> call = vodBrowsingApi.getCategories("Store::NeoStore", profileProvider.getProfile(), PAGE_SIZE, RequestHeaders.getHeaders(profileProvider));
        try {
            Response<List<Category>> result = call.execute();
            logBuilder.setAttempt(result.code());
            if (result.isSuccessful()) {
                // Marked as soon as the response is successful, before the body is mapped.
                vodCategoriesLoaded = true;
                List<Category> body = result.body();
                analytics.report(logBuilder.withSuccess().build());
                setCategories(ResponseMapper.toCategoryAssets(mapper, body, Asset.Section.VOD_CATEGORY));
            } else {
                ResponseBody errorBodyBody = result.errorBody();
                logBuilder.setAttempt(result.code());
                if (errorBodyBody != null) {
                    try {
                        ErrorInfo errorInfo = serviceFactory.getResponseConverter().convert(errorBodyBody);
                        errorReporter.addError(TvError.builder().withMessage("getVodCategories().onResponse().!isSuccessful()").withData(errorInfo).build());
                        if (errorInfo != null) {
                            logBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        errorReporter.addError(TvError.builder().withMessage("getVodCategories().onResponse().!isSuccessful()").withCause(e).build());
                        logBuilder.setError(e);
                    }
                } else {
                    errorReporter.addError(TvError.builder().withMessage("getVodCategories().onResponse() - Code=" + result.code()).build());
                }
                analytics.report(logBuilder.withFailure().build());
            }
        } catch (IOException e) {
            errorReporter.addError(TvError.builder().withMessage("getVodCategories().onFailure()").withCause(e).build());
            analytics.report(logBuilder.withFailure().setError(e).build());
        }
    }

    /**
     * Forces a network reload of the VOD categories. getRecent, by contrast, may reuse categories
     * that are already loaded.
     */
    @Override
    @UiThread
    public void resetParental() {
        refreshCategories(true);
    }

    /**
     * Delegates entirely to the store repository; nothing in this class refreshes that data.
     */
    @NonNull
    @UiThread
    @Override
    public LiveData<List<Asset>> getFavorites() {
        return homeLiveDataSource.getVodCatalogs();
    }

    /**
     * Returns the same combinedLiveData instance on each call until reset. Each call also triggers
     * a category refresh, which goes to the network only if the categories are not yet loaded.
     */
    @NonNull
    @UiThread
    @Override
    public LiveData<List<Asset>> getRecent() {
        if (combinedLiveData == null) {
            combinedLiveData = new MutableLiveData<>();
        }
        refreshCategories(false);
        return combinedLiveData;
    }

    /**
     * Each call starts three independent fetches on the network executor. They may finish in any
     * order, and each one republishes the merged list.
     */
    @NonNull
    @UiThread
    @Override
    public LiveData<List<Asset>> getSuggestions() {

        if (categoriesLiveData == null) {
            categoriesLiveData = new MutableLiveData<>();
        }

        fetchContinueWatching();
        fetchPlayConfigAsync();
        fetchRecommendations();

        return categoriesLiveData;
    }

    @Override
    public void onSessionRefresh(boolean userRefresh) {
        // Tells all livedata that somethings changed
        refreshAll();
    }

    /**
     * Replaces the collections with new instances instead of clearing them. LiveData held in the
     * replaced fields and maps therefore stops receiving updates from this repository.
     */
    @Override
    public void reset() {
        // Sets all the observable objects to null and new instance
        categoriesLiveData = null;
        combinedLiveData = null;
        selectedCategory = null;
        continueWatchingCategories = new ArrayList<>();
        recommendationCategories = new ArrayList<>();
        playConfCategories = new ArrayList<>();
        categories = null;
        categoryItems = new HashMap<>();
        contentLiveData = new HashMap<>();
        lastRefreshTimes = new HashMap<>();
        vodCategoriesLoaded = false;
    }

    @Override
    public void disconnect() {
        reset();
    }

    /**
     * Runs the continue-watching lookup off the UI thread, because it calls the provider
     * synchronously.
     */
    private void fetchContinueWatching() {
        executor.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchContinueWatchingItems();
            }
        });
    }

    /**
     * Queues the blocking play-conf fetch on the network executor.
     */
    private void fetchPlayConfigAsync() {
        executor.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchPlayConfig();
            }
        });
    }

    /**
     * Only a concrete ContinueWatchingProvider can supply unwatched items, and the lookup is
     * capped at 8. With any other provider, or with null, the continue-watching row is left
     * unchanged.
     */
    @WorkerThread
    private void fetchContinueWatchingItems() {
        if (continueWatchingProvider instanceof ContinueWatchingProvider) {
            ContinueWatchingProvider provider = (ContinueWatchingProvider) continueWatchingProvider;
            setContinueWatchingItems(provider.getUnwatchedItems(ITEM_LIMIT));
        }
    }

    /**
     * Fetches one category's products synchronously and maps them for that category's section,
     * returning null on any failure. RECOMMENDATION categories use the reco endpoint with the
     * fixed arguments 0 and 20, and every other section uses the VOD category products endpoint.
     * Only the IOException path reaches errorReporter.
     */
    @Nullable
    @WorkerThread
    private List<Content> fetchCategoryProducts(Asset category) {
        Call<List<ProgramDetail>> call;
        RequestResult.Builder logBuilder;
        if(category.getSection() == Asset.Section.RECOMMENDATION)
        {
            logBuilder = RequestResult.builder().setTag("gaia").setRequestId("reco_products_v1");
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                    Environment.isExternalStorageRemovable()) {
                call = recoApi.getRecoHomeProducts(category.getId(), 0, 20, RequestHeaders.getHeaders(profileProvider));
            } else {
                // Internal or external storage is present, use cached call
                call = recoApiCached.getRecoHomeProducts(category.getId(), 0, 20, RequestHeaders.getHeaders(profileProvider));
            }
        }
        else
        {
            logBuilder = RequestResult.builder().setTag("gaia").setRequestId("category_products_v1");
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                    Environment.isExternalStorageRemovable()) {
                call = vodBrowsingApi.getCategoryProducts(category.getId(), RequestHeaders.getHeaders(profileProvider));
            } else {
                // Internal or external storage is present, use cached call
                call = vodCatalogApi.getCategoryProducts(category.getId(), RequestHeaders.getHeaders(profileProvider));
            }
        }
        try {
            Response<List<ProgramDetail>> result = call.execute();
            logBuilder.setAttempt(result.code());
            if (result.isSuccessful()) {
                List<ProgramDetail> body = result.body();
                analytics.report(logBuilder.withSuccess().build());
                return ResponseMapper.toContentList(mapper, body, category.getSection());
            } else {
                ResponseBody errorBodyBody = result.errorBody();
                logBuilder.setAttempt(result.code());
                if (errorBodyBody != null) {
                    try {
                        ErrorInfo errorInfo = serviceFactory.getResponseConverter().convert(errorBodyBody);
                        if (errorInfo != null) {
                            logBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        logBuilder.setError(e);
                    }
                }
            }
        } catch (IOException e) {
            errorReporter.addError(TvError.builder().withMessage("updateCategoryProducts().onFailure()").withCause(e).build());
            analytics.report(logBuilder.withFailure().setError(e).build());
        }
        return null;
    }

    /**
     * Returns true only when both lists are non-null, non-empty and the same size, and every
     * position holding two Assets has equal contents. Positions where either item is not an Asset
     * are not compared. For example, two one-element lists of Assets with equal contents give
     * true, and an empty l1 gives false.
     */
    private boolean isSameItemList(List<Identifiable> l1, List<Identifiable> l2) {
        if (l1 == null || l2 == null) {
            return false;
        }

        if (l1.size() == 0 || l1.size() != l2.size()) {
            return false;
        }

        //Categories
        for (int i = 0; i < l1.size(); i++) {
            if (l1.get(i) instanceof Asset && l2.get(i) instanceof Asset) {
                if (!((Asset) l1.get(i)).getContents().equals(((Asset) l2.get(i)).getContents())) {
                    return false;
                }
                continue;
            }
        }
        return true;
    }

    /**
     * Loads the subcategories of one category and posts them to the LiveData that
     * observeBroadcasts created for it. The post is skipped when isSameItemList finds the same
     * contents, so observers are not notified again for identical data. If nobody observed the
     * category, nothing is posted.
     */
    @WorkerThread
    private void fetchSubCategories(Asset category) {
        long lastLoad = System.currentTimeMillis();

        RequestResult.Builder logBuilder = RequestResult.builder().setTag("gaia").setRequestId("subcategories_v1");
        Call<List<Category>> call = vodBrowsingApi.getSubCategories(category.getId(), profileProvider.getProfile(), ITEM_LIMIT, RequestHeaders.getHeaders(profileProvider));
        try {
            Response<List<Category>> result = call.execute();
            logBuilder.setAttempt(result.code());
            if (result.isSuccessful()) {
                List<Category> body = result.body();

                analytics.report(logBuilder.withSuccess().build());

                List<Identifiable> items = ResponseMapper.toCategoryModels(ResponseMapper.toCategoryAssets(mapper, body, Asset.Section.VOD_CATEGORY));
                MutableLiveData<List<Identifiable>> update = categoryItems.get(category);
                if (update != null) {
                    if (!isSameItemList(items, update.getValue())) {
                        update.postValue(items);
                    }
                }


            } else {
                ResponseBody errorBodyBody = result.errorBody();
                logBuilder.setAttempt(result.code());

                if (errorBodyBody != null) {
                    try {
                        ErrorInfo errorInfo = serviceFactory.getResponseConverter().convert(errorBodyBody);
                        errorReporter.addError(TvError.builder().withMessage("updateSubCategoriesSync().onResponse().!isSuccessful()").withData(errorInfo).build());
                        if (errorInfo != null) {
                            logBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        errorReporter.addError(TvError.builder().withMessage("updateSubCategoriesSync().onResponse().!isSuccessful()").withCause(e).build());
                        logBuilder.setError(e);
                    }
                } else {
                    errorReporter.addError(TvError.builder().withMessage("updateSubCategoriesSync(" + category.getId() + ").onResponse().!isSuccessful() - Code=" + result.code()).build());
                }

                analytics.report(logBuilder.withFailure().build());
            }
        } catch (IOException e) {
            errorReporter.addError(TvError.builder().withMessage("updateSubCategoriesSync().onFailure()").withCause(e).build());
            analytics.report(logBuilder.withFailure().setError(e).build());
        }
    }

    /**
     * Recognises the continue-watching row by its id; a null category gives false.
     */
    @Override
    public boolean isAvailable(Asset category) {
        return category != null && TextUtils.equals(category.getId(), CW_DISCOVER_CATEGORY_ID);
    }

    /**
     * Only the two play-conf services are rebuilt against the new serverUrl. The other services
     * keep what serviceFactory returned in the constructor.
     */
    public void setEnvironment(PlayerPreferences config) {
        endpointConfig = config;
        rebuildPlayConfApi();
        buildCachedApi(cacheMaxAge);
    }

    /**
     * Reuses the category's LiveData, so repeated calls return one instance, and starts a new
     * fetch on every call. VOD catalog assets and unavailable assets load subcategories; any other
     * available asset loads its items.
     */
    @UiThread
    @NonNull
    @Override
    public LiveData<List<Identifiable>> observeBroadcasts(Asset cat) {

        MutableLiveData<List<Identifiable>> update = categoryItems.get(cat);
        if (update == null) {
            update = new MutableLiveData<>();
            categoryItems.put(cat, update);
        }

        if (cat.getSection() == Asset.Section.VOD_CATALOG) {
            fetchSubCategoriesAsync(cat);
        } else {
            if (cat.isAvailable()) {
                fetchCategoryItemsAsync(cat);
            } else {
                fetchSubCategoriesAsync(cat);
            }
        }
        return update;
    }

    /**
     * Each call returns a new LiveData. Content without a group id gets one that never receives a
     * value. Otherwise, similar titles are posted once the background request succeeds.
     */
    @Override
    public LiveData<List<Content>> observeDetails(Content content) {
        MutableLiveData<List<Content>> liveData = new MutableLiveData<>();
        if (content.getGroupId() == null) {
            return liveData;
        }
        executor.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchSimilarContent(content, liveData);
            }
        });
        return liveData;
    }

    /**
     * Seeds a per-id LiveData with the given content so observers see it at once, then reloads it
     * unless a load finished within the last 2000 ms. For example, after a load at t=10000 ms, a
     * call at 11500 ms reuses the data and a call at 12500 ms reloads. Since the time is recorded
     * only on success, calls made before the first load completes each start a fetch.
     */
    @Override
    public LiveData<Content> observeContent(Content content) {

        MutableLiveData<Content> liveContent = contentLiveData.get(content.getId());
        if (liveContent == null) {
            liveContent = new MutableLiveData<>();
            liveContent.setValue(content);
            contentLiveData.put(content.getId(), liveContent);
        }

        Long time = lastRefreshTimes.get(content.getId());
        if (time == null || System.currentTimeMillis() - time > 2 * 1000) {
            VodContentFetcher.fetchAsync(executor, profileProvider, mapper, serviceFactory, vodBrowsingApi, content, new VodContentFetcher.VodContentListener() {
                @Override
                public void onContentLoaded(Content updated) {
                    lastRefreshTimes.put(updated.getId(), System.currentTimeMillis());
                    publishContent(updated);
                }

                @Override
                public void onError(TvError error) {
                    errorReporter.addError(error);
                }
            });
        }

        return liveContent;
    }

    /**
     * Requests up to 8 products related to the content's group id and store and posts them mapped
     * as VOD category items. On failure nothing is posted, so the LiveData keeps no value.
     */
    @WorkerThread
    private void fetchSimilarContent(Content content, MutableLiveData<List<Content>> liveData) {
        RequestResult.Builder logBuilder = RequestResult.builder().setTag("gaia").setRequestId("similar_v1");
        Call<List<ProgramDetail>> call = recoApi.getRecoForProduct(content.getGroupId(), 1, ITEM_LIMIT, content.getStoreId(), RequestHeaders.getHeaders(profileProvider));
        try {
            Response<List<ProgramDetail>> result = call.execute();
            logBuilder.setAttempt(result.code());
            if (result.isSuccessful()) {
                List<ProgramDetail> body = result.body();

                analytics.report(logBuilder.withSuccess().build());

                List<Content> items = ResponseMapper.toContentList(mapper, body, Asset.Section.VOD_CATEGORY);
                liveData.postValue(items);

            } else {
                ResponseBody errorBodyBody = result.errorBody();
                logBuilder.setAttempt(result.code());

                if (errorBodyBody != null) {
                    try {
                        ErrorInfo errorInfo = serviceFactory.getResponseConverter().convert(errorBodyBody);
                        if (errorInfo != null) {
                            logBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        logBuilder.setError(e);
                    }
                }

                analytics.report(logBuilder.withFailure().build());
            }
        } catch (IOException e) {
            analytics.report(logBuilder.withFailure().setError(e).build());
        }
    }

    /**
     * Hands the blocking subcategory request to the network executor.
     */
    private void fetchSubCategoriesAsync(final Asset category) {
        executor.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchSubCategories(category);
            }
        });
    }

    /**
     * Hands the blocking category item request to the network executor.
     */
    private void fetchCategoryItemsAsync(final Asset category) {
        executor.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchCategoryItems(category);
            }
        });
    }

    /**
     * On failure it falls back to the contents already embedded in the category asset, or to an
     * empty list when there are none. For example, a category carrying 3 contents posts those 3
     * when the request fails. Nothing is posted unless observeBroadcasts created the LiveData.
     */
    @WorkerThread
    private void fetchCategoryItems(Asset category) {


        List<Content> contents = fetchCategoryProducts(category);
        if (contents == null) {
            MutableLiveData<List<Identifiable>> update = categoryItems.get(category);
            if (update != null) {
                List<Identifiable> cachedList = new ArrayList<>();
                if (category.getContents() != null) {
                    cachedList.addAll(category.getContents());
                }
                update.postValue(cachedList);
            }
        } else {
            MutableLiveData<List<Identifiable>> update = categoryItems.get(category);
            if (update != null) {
                update.postValue(ResponseMapper.toCategoryModelsFromContent(contents));
            }
        }
    }

    /**
     * Builds the uncached play-conf service on a builder derived from getClient(false), so the
     * added user-agent interceptor does not change the shared client. NullOnEmptyConverterFactory
     * is added before Gson, so Retrofit consults it first.
     */
    private void rebuildPlayConfApi() {
        OkHttpClient.Builder clientBuilder = okHttpProvider.getClient(false).newBuilder();
        clientBuilder.addInterceptor(new UserAgentInterceptor(okHttpProvider));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(endpointConfig.serverUrl)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientBuilder.build())
                .build();
        playConfApi = retrofit.create(PlayV3ConfApiWebService.class);
    }

    /**
     * The network interceptor rewrites every response's Cache-Control to max-age=maxAgeSeconds
     * before OkHttp's cache sees it. Stored responses therefore count as fresh for that long,
     * whatever the server sent. The Retrofit instance is also kept in the retrofit field.
     */
    private void buildCachedApi(final int maxAgeSeconds) {
        OkHttpClient.Builder clientBuilder = okHttpProvider.getClient(true).newBuilder();

        clientBuilder.addInterceptor(new UserAgentInterceptor(okHttpProvider));
        clientBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Response response = chain.proceed(chain.request());
                return response.newBuilder()
                        .header("Cache-Control", "max-age=" + maxAgeSeconds)
                        .build();
            }
        });

        retrofit = new Retrofit.Builder()
                .baseUrl(endpointConfig.serverUrl)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientBuilder.build())
                .build();

        cachedPlayConfApi = retrofit.create(PlayV3ConfApiWebService.class);
    }

    /**
     * With allowNetwork false and the categories already loaded, no request is made. The loaded
     * categories are republished only when combinedLiveData exists but has never received a value.
     */
    @UiThread
    private void refreshCategories(boolean allowNetwork) {
        if (allowNetwork || !vodCategoriesLoaded) {
            // The only call made here is for VOD Category
            executor.getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    fetchVodCategoriesSync();
                }
            });
            return;
        }
        if (combinedLiveData != null && combinedLiveData.getValue() == null) {
            // if categories list is empty, update it.
            updateCombinedList(selectedCategory, categories);
        }
    }

    /**
     * resetParental already forces the category request, so clearing vodCategoriesLoaded first
     * matters only if that request fails: the next getRecent then tries again. Items are refetched
     * for every known category, and suggestion rows only once getSuggestions has created their
     * LiveData.
     */
    private void refreshAll() {
        vodCategoriesLoaded = false;
        resetParental(); // will fetch categories

        if (categories != null && !categories.isEmpty()) {
            for (Asset category : categories) {
                fetchCategoryItemsAsync(category);
            }
        }

        if (categoriesLiveData != null) {
            fetchContinueWatching();
            fetchPlayConfigAsync();
            fetchRecommendations();
        }
    }

    /**
     * Builds at most one row holding the first 8 items. The row is unlocked only when there are
     * more than 8 watched items, counted by getWatchingCount when the provider offers it and by
     * the list size otherwise. For example, 12 gives an unlocked row and 5 gives a locked one. A
     * null or empty list clears the row but publishes nothing.
     */
    private void setContinueWatchingItems(List<IContinueWatchingProvider.ContinueWatchingItem> items) {
        continueWatchingCategories.clear();
        if (items != null && !items.isEmpty()) {
            Asset.AssetBuilder builder = Asset.builder()
                    .withId(CW_DISCOVER_CATEGORY_ID)
                    .withTitle(context.getString(R.string.explore_category_for_you_continue_watching))
                    .withAvailable(true);
            if (continueWatchingProvider instanceof ContinueWatchingProvider) {
                ContinueWatchingProvider cwProvider = (ContinueWatchingProvider) continueWatchingProvider;
                builder.withLocked(cwProvider.getWatchingCount() > ITEM_LIMIT ? false : true);
            } else {
                builder.withLocked(items.size() > ITEM_LIMIT ? false : true);
            }

            List<Content> contents = new ArrayList<>();
            for (int i = 0; i < items.size() && i < ITEM_LIMIT; i++) {
                contents.add(ResponseMapper.toContentFromContinueWatching(items.get(i)));
            }

            builder.withContents(contents);

            continueWatchingCategories.add(builder.build());
            publishCombinedList();
        }
    }

    /**
     * Loads full details synchronously on the caller's thread, so it must not be called on the
     * main thread. The movie, series or season endpoint is chosen by content type, and the result
     * is a built Vod, ContentCatalog or ContentCollection. A null or unlisted type returns null;
     * failures are reported to analytics and also return null.
     */
    @Override
    public Content loadContentDetails(Content selectedContent) {

        Content.ContentType type = selectedContent.getContentType();
        if (type != null) {
            switch (selectedContent.getContentType()) {
                case VOD:
                case REPLAY:
                    RequestResult.Builder logBuilder = RequestResult.builder().setTag("gaia").setRequestId("movie_v1");
                    Call<Movie> movieCall = vodBrowsingApi.getMovie(selectedContent.getId(), RequestHeaders.getHeaders(profileProvider));
                    try {
                        Response<Movie> result = movieCall.execute();
                        logBuilder.setAttempt(result.code());
                        if (result.isSuccessful()) {
                            Movie body = result.body();

                            analytics.report(logBuilder.withSuccess().build());
                            Vod.VodBuilder builder = ResponseMapper.toVodBuilder(mapper, selectedContent.getContentType(), selectedContent, body);
                            return builder != null ? builder.build() : null;
                        } else {
                            ResponseBody errorBodyBody = result.errorBody();
                            logBuilder.setAttempt(result.code());
                            if (errorBodyBody != null) {
                                try {
                                    ErrorInfo errorInfo = serviceFactory.getResponseConverter().convert(errorBodyBody);
                                    if (errorInfo != null) {
                                        logBuilder.setMessage(errorInfo.getInternalCode());
                                    }
                                } catch (IOException e) {
                                    logBuilder.setError(e);
                                }
                            }
                            analytics.report(logBuilder.withFailure().build());
                        }
                    } catch (IOException e) {
                        analytics.report(logBuilder.withFailure().setError(e).build());
                    }
                    break;
                case VOD_SERIE:
                case REPLAY_SERIE:
                    // logBuilder was declared under the VOD case. Switch cases share one block
                    // scope, so it is reassigned here rather than declared again.
                    logBuilder = RequestResult.builder().setTag("gaia").setRequestId("series_v1");
                    Call<Series> seriesCall = vodBrowsingApi.getSerie(selectedContent.getId(), RequestHeaders.getHeaders(profileProvider));
                    try {
                        Response<Series> result = seriesCall.execute();
                        logBuilder.setAttempt(result.code());
                        if (result.isSuccessful()) {
                            Series body = result.body();

                            analytics.report(logBuilder.withSuccess().build());
                            ContentCatalog.ContentCatalogBuilder builder = ResponseMapper.toSeriesBuilder(mapper, selectedContent.getContentType(), selectedContent, body);
                            return builder != null ? builder.build() : null;
                        } else {
                            ResponseBody errorBodyBody = result.errorBody();
                            logBuilder.setAttempt(result.code());
                            if (errorBodyBody != null) {
                                try {
                                    ErrorInfo errorInfo = serviceFactory.getResponseConverter().convert(errorBodyBody);
                                    if (errorInfo != null) {
                                        logBuilder.setMessage(errorInfo.getInternalCode());
                                    }
                                } catch (IOException e) {
                                    logBuilder.setError(e);
                                }
                            }
                            analytics.report(logBuilder.withFailure().build());
                        }
                    } catch (IOException e) {
                        analytics.report(logBuilder.withFailure().setError(e).build());
                    }
                    break;
                case VOD_SEASON:
                case REPLAY_SEASON:
                    logBuilder = RequestResult.builder().setTag("gaia").setRequestId("season_v1");
                    Call<Season> seasonCall = vodBrowsingApi.getSeason(selectedContent.getId(), RequestHeaders.getHeaders(profileProvider));
                    try {
                        Response<Season> result = seasonCall.execute();
                        logBuilder.setAttempt(result.code());
                        if (result.isSuccessful()) {

                            Season body = result.body();

                            analytics.report(logBuilder.withSuccess().build());
                            ContentCollection.ContentCollectionBuilder builder = ResponseMapper.toSeasonBuilder(mapper, selectedContent.getContentType(), selectedContent, body);
                            return builder != null ? builder.build() : null;
                        } else {
                            ResponseBody errorBodyBody = result.errorBody();
                            logBuilder.setAttempt(result.code());
                            if (errorBodyBody != null) {
                                try {
                                    ErrorInfo errorInfo = serviceFactory.getResponseConverter().convert(errorBodyBody);
                                    if (errorInfo != null) {
                                        logBuilder.setMessage(errorInfo.getInternalCode());
                                    }
                                } catch (IOException e) {
                                    logBuilder.setError(e);
                                }
                            }
                            analytics.report(logBuilder.withFailure().build());
                        }
                    } catch (IOException e) {
                        analytics.report(logBuilder.withFailure().setError(e).build());
                    }
                    break;
            }
        }
        return null;
    }


    /**
     * Converts the rating on the caller's thread, then sends it from the network executor.
     */
    @Override
    public void setDetails(Content content, Content.UserRating userRating) {

        final int rating = ResponseMapper.toRatingValue(userRating);

        executor.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                sendRating(content, rating);
            }
        });
    }

    /**
     * Rates by the content's group id. On success the content is reloaded synchronously and
     * republished, so observers from observeContent receive the reloaded content.
     */
    private void sendRating(Content content, int rating) {
        String id = content.getGroupId();
        RequestResult.Builder logBuilder = RequestResult.builder().setTag("gaia").setRequestId("rate_v1");
        Call<Void> call = recoApi.rate(id, new RecoRating(rating), RequestHeaders.getHeaders(profileProvider));
        try {
            Response<Void> result = call.execute();
            logBuilder.setAttempt(result.code());

            if (result.isSuccessful()) {
                analytics.report(logBuilder.withSuccess().build());
                VodContentFetcher.fetch(profileProvider, mapper, serviceFactory, vodBrowsingApi, content, new VodContentFetcher.VodContentListener() {
                    @Override
                    public void onContentLoaded(Content updated) {
                        publishContent(updated);
                    }

                    @Override
                    public void onError(TvError error) {
                        errorReporter.addError(error);
                    }
                });
            } else {
                ResponseBody errorBodyBody = result.errorBody();
                logBuilder.setAttempt(result.code());

                if (errorBodyBody != null) {
                    try {
                        ErrorInfo errorInfo = serviceFactory.getResponseConverter().convert(errorBodyBody);
                        errorReporter.addError(TvError.builder().withMessage("rate().onResponse().!isSuccessful()").withData(errorInfo).build());
                        if (errorInfo != null) {
                            logBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException e) {
                        errorReporter.addError(TvError.builder().withMessage("rate().onResponse().!isSuccessful()").withCause(e).build());
                        logBuilder.setError(e);
                    }
                } else {
                    errorReporter.addError(TvError.builder().withMessage("rate(" + id + ").onResponse().!isSuccessful() - Code=" + result.code()).build());
                }

                analytics.report(logBuilder.withFailure().build());
            }
        } catch (IOException e) {
            errorReporter.addError(TvError.builder().withMessage("rate().onFailure()").withCause(e).build());
            analytics.report(logBuilder.withFailure().setError(e).build());
        }
    }

    /**
     * Passes the content to a non-null continue-watching provider, then posts it to its cached
     * LiveData. Content never observed through observeContent has no entry, so it is not posted
     * there.
     */
    @WorkerThread
    private void publishContent(Content updated) {
        // Notify CW
        if (continueWatchingProvider != null) {
            continueWatchingProvider.refreshProgress(updated);
        }

        // Notify cache
        MutableLiveData<Content> liveData = contentLiveData.get(updated.getId());
        if (liveData != null) {
            liveData.postValue(updated);
        }
    }

    /**
     * Keeps the list so refreshCategories and refreshAll can reuse it without a request.
     */
    private void setCategories(List<Asset> vodData) {
        this.categories = vodData;
        updateCombinedList(selectedCategory, vodData);
    }

    /**
     * Puts a non-null category first, followed by the list. The merged list reaches observers only
     * when combinedLiveData exists and ContentListUtils.sameChannels returns true for the merged
     * list and the current value.
     */
    private void updateCombinedList(Asset category, List<Asset> list) {
        List<Asset> merged = new ArrayList<>();

        if (category == null) {
            if (list != null && list.size() >= 1) {
                merged.addAll(list);
            }
        } else {
            merged.add(category);
            if (list != null && !list.isEmpty()) {
                merged.addAll(list);
            }
        }

        if (combinedLiveData != null && ContentListUtils.sameChannels(merged, combinedLiveData.getValue())) {
            if (Looper.getMainLooper().equals(Looper.myLooper())) {
                combinedLiveData.setValue(merged);
            } else {
                combinedLiveData.postValue(merged);
            }
        }
    }

    /**
     * Stores the category and republishes it ahead of the loaded VOD categories.
     */
    private void setSelectedCategory(Asset category) {
        this.selectedCategory = category;
        updateCombinedList(selectedCategory, categories);
    }
}
