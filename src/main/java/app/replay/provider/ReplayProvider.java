/*
 * Serves replay browsing data to the UI as LiveData, backed by blocking Retrofit calls to remote
 * replay and VoD browsing services. The UI-thread getters hand out LiveData holders kept in maps
 * keyed by category or content id. They then schedule background work that runs the request, maps
 * the response through ResponseMapper with the shared ContentCache converter, and posts the result
 * into the matching holder. Every remote call reports a RequestResult to the tracker with status
 * code and, when the error body parses, the internal error code. Disconnect, reset and access
 * changes all go through clearCaches, which reloads every known category, empties the popular list
 * and drops per-content holders and refresh times.
 */
package app.replay.provider;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.annotation.UiThread;

import app.cache.executor.ExecutorProvider;
import app.devices.StoreRepository;
import app.gaia.client.GaiaApiClient;
import com.welvelia.android.sfrplay.R;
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

import com.dalrera.android.tv.gaia.v2.ws.replay.GaiaV2ReplayApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.vod.GaiaV2VoDBrowsingApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.vod.Movie;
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
import com.dalrera.android.tv.v2.provider.content.IContentTvV2;
import com.dalrera.android.tv.v2.provider.content.IContentTvV2Listener;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts both as the content source the UI queries and as the listener that receives reset and
 * access-change callbacks; both callbacks lead to the same cache reset.
 */
public class ReplayProvider implements IContentTvV2, IContentTvV2Listener {


    protected Application application;
    protected ProfileProvider profileProvider;
    protected EventLogger tracker;
    /**
     * Optional; when null, content updates skip the continue-watching progress refresh and go only
     * to the per-content holders.
     */
    @Nullable
    private IContinueWatchingProvider continueWatchingProvider;
    /**
     * Holds the ErrorReporter from the constructor: TvError entries are added here, while
     * RequestResult reports go to tracker.
     */
    protected ErrorReporter eventLogger;
    protected ContentCache converter;
    protected GaiaApiClient apiProvider;
    /**
     * Primary browsing service; the storage check in the load methods decides whether it or
     * vodBackupApi serves category requests, while detail requests always use this one.
     */
    protected GaiaV2VoDBrowsingApiWebService vodApi;
    protected ExecutorProvider executor;
    /**
     * Cached browsing service from the API client, used by the category loaders whenever the
     * primary-service storage condition does not hold.
     */
    protected GaiaV2VoDBrowsingApiWebService vodBackupApi;
    /**
     * A single holder shared by every caller of getPopularCategoriesLive; each call schedules a
     * refresh that overwrites its value.
     */
    private MutableLiveData<List<Asset>> popularCategories = new MutableLiveData<>();
    /**
     * Keyed by Asset, so lookups depend on Asset equality; entries are added in
     * getCategoryContents and never removed here, and clearCaches reloads all of them.
     */
    private Map<Asset, MutableLiveData<List<Identifiable>>> categoryContents = new HashMap<>();
    /**
     * Per-content holders keyed by content id; clearCaches replaces the whole map, so holders
     * handed out earlier get no further posts from notifyContentUpdated.
     */
    private Map<String, MutableLiveData<Content>> contentById = new HashMap<>();
    /**
     * Wall-clock milliseconds of the last successful detail load per content id, used by
     * getContent to skip refreshes within 2000 ms.
     */
    private Map<String, Long> lastRefreshTimes = new HashMap<>();
    private StoreRepository localCatalog;
    private GaiaV2ReplayApiWebService replayApi;
    private TvRepository accessManager;

    /**
     * Id given to the synthetic category built from the popular programs; it is not a server
     * category id.
     */
    private static final String MOST_POPULAR_CATEGORY_ID = "IN_APP_MOST_POPULAR_CATEGORY_ID";
    /**
     * Page size sent with the popular, categories and subcategories requests; the category
     * products request takes no size.
     */
    private static final int PAGE_SIZE = 8;
    private static final Logger logger = LoggerFactory.getLogger(ReplayProvider.class);

    /**
     * Creates the replay content provider
     *
     * @param accessManager          Holds TV access rights
     * @param application            Android application object
     * @param executor               Executor provider
     * @param apiProvider            Retrofit provider
     * @param profileProvider        Handle user profile
     * @param tracker                Event tracker
     * @param errorReporter          Error reporter
     * @param converter              Converter from API model to SDK model
     * @param continueWatchingClient Continue watching client
     * @param localCatalog           The local catalog
     */
    public ReplayProvider(TvRepository accessManager,
                          Application application,
                          ExecutorProvider executor,
                          GaiaApiClient apiProvider,
                          ProfileProvider profileProvider,
                          EventLogger tracker,
                          @Nullable IContinueWatchingProvider continueWatchingClient,
                          ErrorReporter errorReporter,
                          ContentCache converter,
                          StoreRepository localCatalog) {
        this.accessManager = accessManager;
        this.converter = converter;
        this.application = application;
        this.executor = executor;
        this.profileProvider = profileProvider;
        this.tracker = tracker;
        continueWatchingProvider = continueWatchingClient;
        eventLogger = errorReporter;
        this.converter = converter;
        this.apiProvider = apiProvider;
        // The three web services are taken from the API client once here and reused by every
        // request this provider makes.
        vodApi = apiProvider.getVodBrowsingApiWebService();
        vodBackupApi = apiProvider.getVodCachedBrowsingApiWebService();
        this.localCatalog = localCatalog;
        replayApi = apiProvider.getReplayApiWebService();

    }

    @WorkerThread
    private void refreshPopularCategories() {
        List<Asset> popularCats = fetchPopularCategories();
        popularCategories.postValue(popularCats);
    }

    @WorkerThread
    private void notifyContentUpdated(Content content) {
        if (continueWatchingProvider != null) {
            continueWatchingProvider.refreshProgress(content);
        }

        MutableLiveData<Content> liveData = contentById.get(content.getId());
        if (liveData != null) {
            liveData.postValue(content);
        }
    }

    @Override
    public void disconnect() {
        clearCaches();
    }

    @Override
    @NonNull
    @WorkerThread
    public List<Asset> fetchPopularCategories() {

        // One builder per request accumulates status code, error code or exception and is reported
        // once as success or failure.
        RequestResult.Builder rrBuilder = RequestResult.builder().server("gaia").endpoint("popular_v1");

        // Requests at most PAGE_SIZE popular programs for the current profile.
        Call<List<ProgramDetail>> popularCall = replayApi.getPopular(
                profileProvider.getProfile(),
                PAGE_SIZE,
                RequestHeaders.getHeaders(profileProvider)
        );
        try {
            Response<List<ProgramDetail>> popularResponse = popularCall.execute();
            rrBuilder.statusCode(popularResponse.code());
            if (popularResponse.isSuccessful()) {
                List<ProgramDetail> popularContentResponse = popularResponse.body();
                tracker.report(rrBuilder.success().build());
                List<Content> contents = ResponseMapper.toContentList(converter, popularContentResponse, Asset.Section.REPLAY_CATEGORY);
                // An empty mapped list skips category building and falls through to the empty list
                // at the end.
                if (contents.size() > 0) {
                    List<Content> cntList = new ArrayList<>();
                    for (Content content : contents) {
                        // Keeps only programs whose group the access manager knows and grants
                        // access to; a program with an unknown group is dropped. For example, 8
                        // programs of which 3 lack access give a category holding 5.
                        GroupInfo contentGroup = accessManager.getGroup(content.getGroupId());
                        if (contentGroup != null) {
                            if (contentGroup.getAccess()) {
                                cntList.add(content);
                            }
                        }
                    }
                    List<Asset> catList = new ArrayList<>();
                    // When no program passes the access filter, the result is an empty list rather
                    // than an empty category.
                    if (cntList.size() > 0) {
                        Asset popularCategory = Asset.builder()
                                .withId(MOST_POPULAR_CATEGORY_ID)
                                .withSection(Asset.Section.REPLAY_CATEGORY)
                                .withContents(cntList)
                                .withTitle(application.getString(R.string.tv_replay_category_most_popular))
                                .withEnabled(true)
                                .withAvailable(true)
                                .build();
                        catList.add(popularCategory);
                    }
                    return catList;
                }
            } else {
                // Unsuccessful HTTP response: the error body, if present, is converted to
                // ErrorInfo to attach its internal code; a conversion failure is attached as the
                // exception instead.
                ResponseBody errorBody = popularResponse.errorBody();
                rrBuilder.statusCode(popularResponse.code());
                if (errorBody != null) {
                    try {
                        ErrorInfo errorMessage = apiProvider.getResponseConverter().convert(errorBody);
                        if (errorMessage != null) {
                            rrBuilder.errorCode(errorMessage.getInternalCode());
                        }
                    } catch (IOException convertException) {
                        rrBuilder.exception(convertException);
                    }
                }

                tracker.report(rrBuilder.failure().build());
            }
        } catch (IOException ioException) {
            // DO NOTHING
        }

        // Reached on network failure, on an unsuccessful response and on a successful response
        // with no mapped contents. A network failure reaches here without any tracker report.
        return new ArrayList<>();
    }

    @Override
    @NonNull
    @UiThread
    public LiveData<List<Asset>> getPopularCategoriesLive() {
        // Every call schedules a new background refresh and returns the shared holder at once, so
        // observers first see the previous value, if any, until the post arrives.
        executor.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                refreshPopularCategories();
            }
        });

        return popularCategories;
    }

    @Override
    @NonNull
    @UiThread
    public LiveData<List<Asset>> getLocalCategories() {
        // Delegates to the local catalog store; no network request is made by this or the next two
        // getters.
        return localCatalog.getVodCatalogs();
    }

    @Override
    @NonNull
    @UiThread
    public LiveData<List<Asset>> getLocalRecommendations() {
        return localCatalog.getReplayCatalogs();
    }

    @Override
    @NonNull
    public LiveData<List<Asset>> getLocalHighlights() {
        return localCatalog.getFilteredCatalogs();
    }

    /**
     * Blocking detail lookup that picks the endpoint by content type. Returns null for a missing
     * or unsupported type, a failed request or a mapper that yields no builder.
     */
    @Override
    public Content fetchContentDetails(Content content) {
        if (content.getContentType() == null) {
            return null;
        }

        // Each supported type uses its own endpoint name and API method, but all three follow the
        // same success, error-body and network-failure reporting pattern.
        switch (content.getContentType()) {
            case REPLAY:
                RequestResult.Builder rrBuilderMovie = RequestResult.builder().server("gaia").endpoint("movie_v1");
                Call<Movie> movieCall = vodApi.getMovie(content.getId(), RequestHeaders.getHeaders(profileProvider));

                try {
                    Response<Movie> movieResponse = movieCall.execute();
                    rrBuilderMovie.statusCode(movieResponse.code());

                    if (movieResponse.isSuccessful()) {
                        Movie movie = movieResponse.body();
                        tracker.report(rrBuilderMovie.success().build());
                        // The mapper merges the fetched movie into the passed content; a null
                        // builder makes the case break out and return null.
                        Vod.VodBuilder vodBuilder = ResponseMapper.toVodBuilder(converter, content.getContentType(), content, movie);
                        if (vodBuilder != null) {
                            Vod vod = vodBuilder.build();
                            return vod;
                        }
                    } else {
                        ResponseBody errorBody = movieResponse.errorBody();
                        rrBuilderMovie.statusCode(movieResponse.code());

                        if (errorBody != null) {
                            try {
                                ErrorInfo errorMessage = apiProvider.getResponseConverter().convert(errorBody);
                                if (errorMessage != null) {
                                    rrBuilderMovie.errorCode(errorMessage.getInternalCode());
                                }
                            } catch (IOException convertException) {
                                rrBuilderMovie.exception(convertException);
                            }
                        }

                        tracker.report(rrBuilderMovie.failure().build());
                    }
                } catch (IOException ioException) {
                    // Network failures are reported with the exception attached; unlike
                    // fetchPopularCategories, these cases always report.
                    tracker.report(rrBuilderMovie.failure().exception(ioException).build());
                }
                break;

            case REPLAY_SERIE:
                RequestResult.Builder rrBuilderSerie = RequestResult.builder().server("gaia").endpoint("series_v1");
                Call<com.dalrera.android.tv.gaia.v2.ws.vod.Series> serieCall = vodApi.getSerie(
                        content.getId(),
                        RequestHeaders.getHeaders(profileProvider)
                );
                try {
                    Response<com.dalrera.android.tv.gaia.v2.ws.vod.Series> serieResponse = serieCall.execute();
                    rrBuilderSerie.statusCode(serieResponse.code());

                    if (serieResponse.isSuccessful()) {
                        com.dalrera.android.tv.gaia.v2.ws.vod.Series serie = serieResponse.body();
                        tracker.report(rrBuilderSerie.success().build());
                        // A series maps to a ContentCatalog, whereas a season below maps to a
                        // ContentCollection and a replay to a Vod.
                        ContentCatalog.ContentCatalogBuilder seriesBuilder = ResponseMapper.toSeriesBuilder(converter, content.getContentType(), content, serie);
                        if (seriesBuilder != null) {
                            ContentCatalog series = seriesBuilder.build();
                            return series;
                        }
                    } else {
                        ResponseBody errorBody = serieResponse.errorBody();
                        rrBuilderSerie.statusCode(serieResponse.code());

                        if (errorBody != null) {
                            try {
                                ErrorInfo errorMessage = apiProvider.getResponseConverter().convert(errorBody);
                                if (errorMessage != null) {
                                    rrBuilderSerie.errorCode(errorMessage.getInternalCode());
                                }
                            } catch (IOException convertException) {
                                rrBuilderSerie.exception(convertException);
                            }
                        }

                        tracker.report(rrBuilderSerie.failure().build());
                    }
                } catch (IOException ioException) {
                    tracker.report(rrBuilderSerie.failure().exception(ioException).build());
                }
                break;
            case REPLAY_SEASON:
                RequestResult.Builder rrBuilderSeason = RequestResult.builder().server("gaia").endpoint("season_v1");
                Call<com.dalrera.android.tv.gaia.v2.ws.vod.Season> seasonCall = vodApi.getSeason(
                        content.getId(),
                        RequestHeaders.getHeaders(profileProvider)
                );
                try {
                    Response<com.dalrera.android.tv.gaia.v2.ws.vod.Season> seasonResponse = seasonCall.execute();
                    rrBuilderSeason.statusCode(seasonResponse.code());

                    if (seasonResponse.isSuccessful()) {
                        com.dalrera.android.tv.gaia.v2.ws.vod.Season season = seasonResponse.body();
                        tracker.report(rrBuilderSeason.success().build());
                        ContentCollection.ContentCollectionBuilder seasonBuilder = ResponseMapper.toSeasonBuilder(converter, content.getContentType(), content, season);
                        if (seasonBuilder != null) {
                            ContentCollection collection = seasonBuilder.build();
                            return collection;
                        }
                    } else {
                        ResponseBody errorBody = seasonResponse.errorBody();
                        rrBuilderSeason.statusCode(seasonResponse.code());

                        if (errorBody != null) {
                            try {
                                ErrorInfo errorMessage = apiProvider.getResponseConverter().convert(errorBody);
                                if (errorMessage != null) {
                                    rrBuilderSeason.errorCode(errorMessage.getInternalCode());
                                }
                            } catch (IOException convertException) {
                                rrBuilderSeason.exception(convertException);
                            }
                        }

                        tracker.report(rrBuilderSeason.failure().build());
                    }
                } catch (IOException ioException) {
                    tracker.report(rrBuilderSeason.failure().exception(ioException).build());
                }
                break;
            // Any other content type makes no request and returns null.
            default:
                // UNSUPPORTED
                break;
        }

        return null;
    }

    /**
     * Schedules the load for a category on the background executor. Catalog-section categories and
     * non-leaf categories load child categories, leaf categories load their programs. Both
     * category branches pass true, so this path always uses the categories endpoint, not
     * subcategories.
     */
    private void refreshCategory(Asset category) {

        executor.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (category.getSection() == Asset.Section.REPLAY_CATALOG) {
                    loadCategories(category, true);
                } else {
                    if (category.isLeaf()) {
                        loadCategoryProducts(category);
                    } else {
                        loadCategories(category, true);
                    }
                }
            }
        });
    }

    @Override
    @NonNull
    @UiThread
    public LiveData<List<Identifiable>> getCategoryContents(Asset category) {

        // The holder is created before the refresh is scheduled because both loaders discard
        // results when no holder is registered for the category.
        MutableLiveData<List<Identifiable>> liveDataContents = categoryContents.get(category);
        if (liveDataContents == null) {
            liveDataContents = new MutableLiveData<>();
            categoryContents.put(category, liveDataContents);
        }

        refreshCategory(category);
        return liveDataContents;
    }

    @Override
    @UiThread
    public LiveData<Content> getContent(Content content) {
        // A new holder is seeded with the passed content so observers get a value immediately,
        // before any fetch completes.
        MutableLiveData<Content> liveDataContent = contentById.get(content.getId());
        if (liveDataContent == null) {
            liveDataContent = new MutableLiveData<>();
            liveDataContent.setValue(content);
            contentById.put(content.getId(), liveDataContent);
        }

        Long lastRefresh = lastRefreshTimes.get(content.getId());
        // Throttles fetches per id: with a last refresh at 10000 ms, a call at 11500 ms (1500
        // elapsed) skips the fetch, while one at 12500 ms (2500 elapsed) starts it. The time is
        // stored only on success, so errors never throttle.
        if (lastRefresh == null || System.currentTimeMillis() - lastRefresh > 2000) {
            VodContentFetcher.fetchAsync(executor, profileProvider, converter, apiProvider, vodApi, content, new VodContentFetcher.VodContentListener() {
                @Override
                public void onContentLoaded(Content content) {
                    Long now = System.currentTimeMillis();
                    // Records the time under the id of the loaded content, which is also the key
                    // notifyContentUpdated uses to find the holder.
                    lastRefreshTimes.put(content.getId(), now);
                    notifyContentUpdated(content);
                }

                @Override
                public void onError(TvError error) {
                    // Errors are only reported; the holder keeps its previous value.
                    eventLogger.addError(error);
                }
            });
        }
        return liveDataContent;
    }

    @WorkerThread
    private void loadCategories(Asset category, boolean forcePopulate) {
        Call<List<Category>> call;

        RequestResult.Builder rrBuilder;

        if (forcePopulate) {
            rrBuilder = RequestResult.builder().server("gaia").endpoint("categories_v1");
            // The primary service is used only when external storage is not mounted and is
            // removable; in every other state, for example mounted storage, the cached service is
            // used.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && Environment.isExternalStorageRemovable()) {
                call = vodApi.getCategories(
                        category.getId(),
                        profileProvider.getProfile(),
                        PAGE_SIZE,
                        RequestHeaders.getHeaders(profileProvider)
                );
            } else {
                call = vodBackupApi.getCategories(
                        category.getId(),
                        profileProvider.getProfile(),
                        PAGE_SIZE,
                        RequestHeaders.getHeaders(profileProvider)
                );
            }
        } else {
            rrBuilder = RequestResult.builder().server("gaia").endpoint("subcategories_v1");
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && Environment.isExternalStorageRemovable()) {

                call = vodApi.getSubCategories(
                        category.getId(),
                        profileProvider.getProfile(),
                        PAGE_SIZE,
                        RequestHeaders.getHeaders(profileProvider)
                );

            } else {
                call = vodBackupApi.getSubCategories(
                        category.getId(),
                        profileProvider.getProfile(),
                        PAGE_SIZE,
                        RequestHeaders.getHeaders(profileProvider)
                );
            }
        }

        // Ready the converter
        converter.awaitIdle();

        try {
            // Runs after the converter's awaitIdle call, on the worker thread that refreshCategory
            // scheduled.
            Response<List<Category>> response = call.execute();
            rrBuilder.statusCode(response.code());

            if (response.isSuccessful()) {
                List<Category> categoryList = response.body();
                tracker.report(rrBuilder.success().build());
                // Results are mapped only when a holder exists for the category; without one the
                // response is discarded after the success report.
                MutableLiveData<List<Identifiable>> contentListLiveData = categoryContents.get(category);
                if (contentListLiveData != null) {
                    List<Asset> mappedCategories = ResponseMapper.toCategoryAssets(converter, categoryList, Asset.Section.REPLAY_CATEGORY);
                    List<Identifiable> mappedModels = ResponseMapper.toCategoryModels(mappedCategories);
                    if (ContentListUtils.sameItems(contentListLiveData.getValue(), mappedModels)) {
                        contentListLiveData.postValue(mappedModels);
                    }
                }
            } else {
                ResponseBody errorBody = response.errorBody();
                rrBuilder.statusCode(response.code());

                if (errorBody != null) {
                    try {
                        ErrorInfo errorMessage = apiProvider.getResponseConverter().convert(errorBody);
                        // Every failure path logs a TvError labelled with the category id; here
                        // the parsed ErrorInfo, possibly null, is attached as data.
                        eventLogger.addError(TvError.builder().withMessage("updateCategoriesSync(" + category.getId() + ").onResponse().!isSuccessful()").withData(errorMessage).build());
                        if (errorMessage != null) {
                            rrBuilder.errorCode(errorMessage.getInternalCode());
                        }
                    } catch (IOException convertException) {
                        eventLogger.addError(TvError.builder().withMessage("updateCategoriesSync(" + category.getId() + ").onResponse().!isSuccessful()").withCause(convertException).build());
                        rrBuilder.exception(convertException);
                    }
                } else {
                    // With no error body, only the HTTP code in the message identifies the
                    // failure.
                    eventLogger.addError(TvError.builder().withMessage("updateCategoriesSync(" + category.getId() + ").onResponse().!isSuccessful()"+ " - Code=" + response.code()).build());
                }

                tracker.report(rrBuilder.failure().build());
            }

        } catch (IOException throwable) {
            // Network failure: reported both to the error reporter with its cause and to the
            // tracker with the exception attached.
            eventLogger.addError(TvError.builder().withMessage("updateCategoriesSync(" + category.getId() + ").onFailure").withCause(throwable).build());
            tracker.report(rrBuilder.failure().exception(throwable).build());
        }
    }

    @Override
    public void onReset() {
        clearCaches();
    }

    @Override
    public void onAccessChanged(boolean hasAccess) {
        clearCaches();
    }

    @WorkerThread
    private void loadCategoryProducts(Asset category) {
        Call<List<ProgramDetail>> call;

        RequestResult.Builder rrBuilder = RequestResult.builder()
                .server("gaia").endpoint("category_products_v1");

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            call = vodApi.getCategoryProducts(category.getId(), RequestHeaders.getHeaders(profileProvider));
        } else {
            call = vodBackupApi.getCategoryProducts(category.getId(), RequestHeaders.getHeaders(profileProvider));
        }

        // Ready the converter
        converter.awaitIdle();

        try {
            Response<List<ProgramDetail>> response = call.execute();
            rrBuilder.statusCode(response.code());

            if (response.isSuccessful()) {
                List<ProgramDetail> contentList = response.body();
                tracker.report(rrBuilder.success().build());
                MutableLiveData<List<Identifiable>> contentListLiveData = categoryContents.get(category);
                if (contentListLiveData != null) {
                    List<Content> mappedContents = ResponseMapper.toContentList(
                            converter,
                            contentList,
                            Asset.Section.REPLAY_CATEGORY
                    );
                    List<Identifiable> mappedContent = ResponseMapper.toCategoryModelsFromContent(mappedContents);
                    // Posts the mapped list unconditionally, replacing whatever the category
                    // holder showed before.
                    contentListLiveData.postValue(mappedContent);
                }
            } else {
                ResponseBody errorBody = response.errorBody();
                rrBuilder.statusCode(response.code());

                if (errorBody != null) {
                    try {
                        ErrorInfo errorMessage = apiProvider.getResponseConverter().convert(errorBody);
                        eventLogger.addError(TvError.builder().withMessage("getCategoryProducts(" + category.getId() + ").onResponse().!isSuccessful()").withData(errorMessage).build());
                        if (errorMessage != null) {
                            rrBuilder.errorCode(errorMessage.getInternalCode());
                        }
                    } catch (IOException convertException) {
                        eventLogger.addError(TvError.builder().withMessage("getCategoryProducts(" + category.getId() + ").onResponse().!isSuccessful()").withCause(convertException).build());
                        rrBuilder.exception(convertException);
                    }
                } else {
                    eventLogger.addError(TvError.builder().withMessage("getCategoryProducts(" + category.getId() + ").onResponse().!isSuccessful()" + " - Code=" + response.code()).build());
                }

                tracker.report(rrBuilder.failure().build());
            }

        } catch (IOException throwable) {
            eventLogger.addError(TvError.builder().withMessage("getCategoryProducts(" + category.getId() + ").onFailure()").withCause(throwable).build());
            tracker.report(rrBuilder.failure().exception(throwable).build());
        }
    }

    private void clearCaches() {
        // Each known category keeps its holder and gets a background reload scheduled, so its
        // observers receive fresh data instead of losing the holder.
        if (categoryContents != null) {
            Set<Asset> set = categoryContents.keySet();
            for (Asset category : set) {
                refreshCategory(category);
            }
        }

        // This will flush the popular categories
        popularCategories.postValue(new ArrayList<Asset>());

        // Fresh maps mean the next getContent for any id creates a new seeded holder and, having
        // no refresh time, fetches immediately.
        contentById = new HashMap<>();
        lastRefreshTimes = new HashMap<>();
    }

}
