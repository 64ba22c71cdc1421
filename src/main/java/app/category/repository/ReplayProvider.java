/*
 * Supplies replay screens with data from the Gaia web services: the home rails, the most-popular
 * list, category details and detailed movie, series and season content. Each observe method
 * returns a LiveData at once and queues a blocking Retrofit call on the network executor from
 * ExecutorProvider. The worker wraps the outcome in an Either, with the mapped model on the left
 * and a TvError on the right, and posts it only when it differs from the value already held.
 * Category and content LiveData are kept per id in maps, alongside a timestamp of the last
 * successful load that holds back refetches for two seconds. connect and disconnect drop these
 * maps and clear the home and popular values, and each request outcome is reported to the
 * EventLogger as a RequestResult.
 */
package app.category.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import api.model.ErrorInfo;
import api.model.ProgramDetail;
import api.model.RequestHeaders;
import app.tv.R;
import app.tv.mapper.ContentCache;
import app.tv.mapper.ResponseMapper;

import com.dalrera.android.services.common.api.data.Either;
import com.dalrera.android.tv.gaia.v2.ws.replay.GaiaV2ReplayApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.sport.common.SportCategoryTile;
import com.dalrera.android.tv.gaia.v2.ws.sport.replay.SportReplay;
import com.dalrera.android.tv.gaia.v2.ws.vod.Movie;
import com.dalrera.android.tv.gaia.v2.ws.vod.Season;
import com.dalrera.android.tv.gaia.v2.ws.vod.Series;
import com.dalrera.android.tv.v2.model.Asset;
import com.dalrera.android.tv.v2.model.ContentKind;
import com.dalrera.android.tv.v2.model.MobileCategoryDetail;
import com.dalrera.android.tv.v2.model.MobileCategoryTile;
import com.dalrera.android.tv.v2.model.MobileTile;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.ContentCatalog;
import com.dalrera.android.tv.v2.model.content.ContentCollection;
import com.dalrera.android.tv.v2.model.content.Vod;
import com.dalrera.android.tv.v2.model.replay.ReplayHomeContents;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.mobile.MobileHomeProvider;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Provider of replay data using a webservice
 *
 * @see GaiaV2ReplayApiWebService for available webservice
 */
public class ReplayProvider implements com.dalrera.android.tv.v2.provider.mobile.ReplayProvider {

    /**
     * Used as the id of the single asset that fetchPopularCategories builds around the popular
     * list.
     */
    private static final String MOST_POPULAR_CATEGORY_ID_KEY = "IN_APP_MOST_POPULAR_CATEGORY_ID";
    private static final Logger logger = LoggerFactory.getLogger(ReplayProvider.class);
    private static final int INITIAL_OFFSET = 0;
    private static final int PAGE_LIMIT = 20;
    /**
     * Window in milliseconds during which an id that loaded successfully is not fetched again. For
     * example, a success stamped at t=10000 skips a request at t=11500 (1500 ≤ 2000) but allows
     * one at t=12100 (2100 > 2000).
     */
    private static final int CACHE_TTL_MS = 2000;

    /**
     * Maximum number of popular programs asked of the replay service; every mapped one ends up
     * inside the same single asset.
     */
    private static final int POPULAR_LIMIT = 8;

    @NonNull
    private final ExecutorProvider appExecutors;
    @NonNull
    private final ProfileProvider profileProvider;

    @NonNull
    private final ApplicationProvider context;

    @NonNull
    private final EventLogger tracker;
    @NonNull
    private final MobileHomeProvider categoryProvider;
    /**
     * Passed to the ResponseMapper calls that build Content objects, both for popular programs and
     * for detailed movie, series and season content.
     */
    @NonNull
    private final ContentCache mapperConfig;

    @NonNull
    private final GaiaApiClient apiFactory;

    /**
     * Taken once in the constructor and used only for the popular request; the home and detail
     * calls ask apiFactory for their services on each request.
     */
    @NonNull
    private final GaiaV2ReplayApiWebService replayWebService;

    /**
     * Latest home result; it is reset to null by connect and disconnect until the next fetch posts
     * a value.
     */
    @NonNull
    private MutableLiveData<Either<ReplayHomeContents, TvError>> homeLiveData = new MutableLiveData<>();
    /**
     * One LiveData per category id, created on the first observe; a worker that finds no entry for
     * its id after fetching drops its result.
     */
    @NonNull
    private Map<String, MutableLiveData<Either<MobileCategoryDetail, TvError>>> categoryLiveDataMap = new HashMap<>();
    /**
     * Time of the last successful category load per id. Failures are never stamped, so an error is
     * retried on the next observe.
     */
    @NonNull
    private Map<String, Long> categoryLoadTimes = new HashMap<>();
    /**
     * One LiveData per content id, shared by observeTileProgram and observeReplay, so both paths
     * feed the same observers for a given id.
     */
    @NonNull
    private Map<String, MutableLiveData<Either<Content, TvError>>> contentLiveDataMap = new HashMap<>();
    /**
     * Time of the last successful content load per id, written only on success and read against
     * CACHE_TTL_MS before each content fetch.
     */
    @NonNull
    private Map<String, Long> contentLoadTimes = new HashMap<>();
    /**
     * Latest popular result, refreshed on each observeChannels call and cleared by connect and
     * disconnect.
     */
    @NonNull
    private MutableLiveData<Either<List<Asset>, TvError>> popularLiveData = new MutableLiveData<>();

    public ReplayProvider(@NonNull ExecutorProvider appExecutors,
                          @NonNull GaiaApiClient apiFactory,
                          @NonNull ProfileProvider profileProvider,
                          @NonNull ApplicationProvider context,
                          @NonNull EventLogger tracker,
                          @NonNull MobileHomeProvider categoryProvider,
                          @NonNull ContentCache mapperConfig) {
        this.appExecutors = appExecutors;
        this.profileProvider = profileProvider;
        this.context = context;
        this.tracker = tracker;
        this.categoryProvider = categoryProvider;
        this.mapperConfig = mapperConfig;
        this.apiFactory = apiFactory;
        replayWebService = this.apiFactory.getReplayApiWebService();
        // Registering stateListener here works because instance field initializers run before the
        // constructor body, so the listener field is already set even though it is declared
        // further down.
        profileProvider.addListener(stateListener);
    }

    /**
     * The retry flag is ignored; both overloads reset state in the same way.
     */
    @Override
    public void connect(boolean retry) {
        connect();
    }

    /**
     * Replacing the maps instead of clearing them means a worker still running looks its id up in
     * the new, empty map, finds nothing and drops its result. LiveData handed out earlier stay
     * with their observers but receive no further updates. The null values reach observers later,
     * on the main thread.
     */
    @Override
    public void connect() {
        // Erase data
        homeLiveData.postValue(null);
        categoryLiveDataMap = new HashMap<>();
        categoryLoadTimes = new HashMap<>();
        contentLiveDataMap = new HashMap<>();
        contentLoadTimes = new HashMap<>();
        popularLiveData.postValue(null);
    }

    /**
     * Resets exactly as connect does, so a later observe starts every id with a fresh LiveData and
     * a forced fetch.
     */
    @Override
    public void disconnect() {
        // Erase data
        homeLiveData.postValue(null);
        categoryLiveDataMap = new HashMap<>();
        categoryLoadTimes = new HashMap<>();
        contentLiveDataMap = new HashMap<>();
        contentLoadTimes = new HashMap<>();
        popularLiveData.postValue(null);
    }

    /**
     * Blocking call for a worker thread. It runs the popular request directly, bypassing
     * popularLiveData, and turns any error into an empty list, so callers never see the TvError.
     */
    @NonNull
    @WorkerThread
    @Override
    public List<Asset> getReplayChannels() {
        Either<List<Asset>, TvError> popularList = fetchPopularCategories();
        // left holds the asset list on success; the null check also covers a success whose value
        // is null.
        if (!popularList.isRight() && popularList.left != null) {
            return popularList.left;
        }

        return new ArrayList<>();
    }

    /**
     * Every call queues a fresh popular request, with no cache window as categories and content
     * have. The returned LiveData keeps its previous value until the worker posts a different one.
     */
    @NonNull
    @UiThread
    @Override
    public LiveData<Either<List<Asset>, TvError>> observeChannels() {
        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                updatePopularCategories();
            }
        });
        return popularLiveData;
    }

    /**
     * synchronized, so home requests queued by repeated observeHomeContents calls run one after
     * another on this instance instead of interleaving their checks of homeLiveData.
     */
    @WorkerThread
    private synchronized void updateHomeContents() {
        Either<ReplayHomeContents, TvError> data;

        // Tag and request id identify this call in the reports sent to tracker; the HTTP code is
        // added once a response arrives.
        @NonNull
        RequestResult.Builder resultBuilder = RequestResult.builder().setTag("gaia").setRequestId("home_sport_replay_v2");
        @NonNull
        Call<SportReplay> homeCall = apiFactory.getSportReplayApiWebService().getHomeReplay(RequestHeaders.getHeaders(profileProvider));

        try {
            // execute blocks this worker thread until a response arrives or an IOException is
            // thrown.
            Response<SportReplay> response = homeCall.execute();
            resultBuilder.setAttempt(response.code());
            if (response.isSuccessful()) {
                @Nullable
                SportReplay replay = response.body();
                // Success is reported as soon as the status is successful, before the body is
                // checked. A null body therefore counts as success in the report while still
                // producing an error result.
                tracker.report(resultBuilder.withSuccess().build());
                if (replay != null) {
                    ReplayHomeContents.Builder builder = ReplayHomeContents.builder();
                    // The header tile becomes the animation; when it is absent, the builder's
                    // animation is left unset.
                    SportCategoryTile animatedTile = replay.getHeader();
                    if (animatedTile != null) {
                        MobileCategoryTile category = ResponseMapper.toMobileCategoryTile(animatedTile);
                        builder.setAnimation(category);
                    }

                    // A null or empty body gives an empty rail list instead of an error; otherwise
                    // the tiles keep the server's order.
                    List<SportCategoryTile> originalList = replay.getBody();
                    List<MobileCategoryTile> categories = new ArrayList<>();
                    if (originalList != null && !originalList.isEmpty()) {
                        for (SportCategoryTile original : originalList) {
                            MobileCategoryTile category = ResponseMapper.toMobileCategoryTile(original);
                            categories.add(category);
                        }
                    }
                    builder.setRailList(categories);

                    data = Either.ofLeft(builder.build());
                } else {
                    data = Either.ofRight(TvError.builder().withMessage("updateHomeContents empty").build());
                }
            } else {
                //noinspection ConstantConditions
                ResponseBody errorBody = response.errorBody();
                resultBuilder.setAttempt(response.code());
                if (errorBody != null) {
                    try {
                        // The error body is parsed into ErrorInfo. Its internal code, when
                        // present, becomes the report message, and the ErrorInfo, possibly null,
                        // travels as the TvError data.
                        ErrorInfo errorInfo = apiFactory.getResponseConverter().convert(errorBody);
                        String errorCode;
                        if (errorInfo != null) {
                            errorCode = errorInfo.getInternalCode();
                            resultBuilder.setMessage(errorCode);
                        }
                        data = Either.ofRight(TvError.builder().withMessage("updateHomeContents error").withData(errorInfo).build());
                    } catch (IOException e) {
                        resultBuilder.setError(e);
                        data = Either.ofRight(TvError.builder().withMessage("updateHomeContents exception").withCause(e).build());
                    }
                } else {
                    // With no error body only the HTTP code is kept; for example, a 503 gives the
                    // message updateHomeContents code=503.
                    data = Either.ofRight(TvError.builder().withMessage("updateHomeContents code=" + response.code()).build());
                }
                tracker.report(resultBuilder.withFailure().build());
            }
        } catch (IOException e) {
            // No response was received, so the report carries the exception and no HTTP code.
            tracker.report(resultBuilder.setError(e).withFailure().build());
            data = Either.ofRight(TvError.builder().withMessage("updateHomeContents exception").withCause(e).build());
        }

        // Posting only on change spares observers a redundant update. getValue reflects values
        // already applied on the main thread, not ones still pending from postValue.
        if (!data.equals(homeLiveData.getValue())) {
            homeLiveData.postValue(data);
        }
    }

    /**
     * Uses the same change-only posting as the home result, applied to popularLiveData.
     */
    @WorkerThread
    private void updatePopularCategories() {
        Either<List<Asset>, TvError> data = fetchPopularCategories();

        if (!data.equals(popularLiveData.getValue())) {
            popularLiveData.postValue(data);
        }
    }

    /**
     * Delegates the request to MobileHomeProvider, then looks up the LiveData only after the
     * fetch. A reset by connect or disconnect during the request therefore sends the result
     * nowhere.
     */
    @WorkerThread
    private void updateCategoryDetail(@NonNull String actionId) {
        Either<MobileCategoryDetail, TvError> data = categoryProvider.getCategoryDetail(actionId);
        final MutableLiveData<Either<MobileCategoryDetail, TvError>> liveData = categoryLiveDataMap.get(actionId);
        if (liveData == null) {
            // Category is not observed anymore
            return;
        }

        // Only a success stamps the load time and starts the CACHE_TTL_MS window; an error leaves
        // any earlier stamp in place.
        if (!data.isRight()) {
            Long now = System.currentTimeMillis();
            categoryLoadTimes.put(actionId, now);
        }

        if (!data.equals(liveData.getValue())) {
            liveData.postValue(data);
        }

    }

    /**
     * Queues a home request on every call, with no cache window; overlapping requests are
     * serialized because updateHomeContents is synchronized.
     */
    @NonNull
    @UiThread
    @Override
    public LiveData<Either<ReplayHomeContents, TvError>> observeHomeContents() {
        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                updateHomeContents();
            }
        });
        return homeLiveData;
    }

    /**
     * Keys the category by the tile id, while observeCategory keys it by the category's action id.
     * Both use categoryLiveDataMap, so equal strings share one LiveData.
     */
    @NonNull
    @UiThread
    @Override
    public LiveData<Either<MobileCategoryDetail, TvError>> observeTileDetail(@NonNull final MobileTile tile) {
        return loadCategoryDetail(tile.getId());
    }

    @NonNull
    @UiThread
    @Override
    public LiveData<Either<MobileCategoryDetail, TvError>> observeCategory(@NonNull MobileCategoryTile category) {
        return loadCategoryDetail(category.getActionId());
    }

    /**
     * A null id gets a throwaway LiveData holding an empty TvError. It is not stored, so each call
     * with null returns a new object and queues no request.
     */
    @UiThread
    @NonNull
    public LiveData<Either<MobileCategoryDetail, TvError>> loadCategoryDetail(@Nullable final String actionId) {
        if (actionId == null) {
            MutableLiveData<Either<MobileCategoryDetail, TvError>> liveData = new MutableLiveData<>();
            liveData.postValue(Either.ofRight(TvError.builder().build()));
            return liveData;
        }

        // Reuses the id's LiveData so that repeated observes share one stream; it is created and
        // stored on first use.
        MutableLiveData<Either<MobileCategoryDetail, TvError>> liveData = categoryLiveDataMap.get(actionId);
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            categoryLiveDataMap.put(actionId, liveData);
        }
        Long lastLoadTime = categoryLoadTimes.get(actionId);
        // Fetches when the id never loaded successfully or its last success is older than
        // CACHE_TTL_MS; otherwise the held value is returned as is. For example, a success at 5000
        // and a call at 6999 give 1999 ms, so no request is queued.
        if (lastLoadTime == null || (System.currentTimeMillis() - lastLoadTime) > CACHE_TTL_MS) {
            appExecutors.getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    updateCategoryDetail(actionId);
                }
            });
        }

        return liveData;
    }

    @NonNull
    @UiThread
    @Override
    public LiveData<Either<Content, TvError>> observeTileProgram(@NonNull final MobileTile tile) {
        // Both id and type are required, because the id keys the cache and the type picks the
        // endpoint; if either is missing, the caller gets an uncached LiveData holding an empty
        // TvError.
        final ContentKind type = tile.getType();
        final String id = tile.getId();
        if (id == null || type == null) {
            final MutableLiveData<Either<Content, TvError>> liveDate = new MutableLiveData<>();
            liveDate.postValue(Either.ofRight(TvError.builder().build()));
            return liveDate;
        }

        MutableLiveData<Either<Content, TvError>> liveData = contentLiveDataMap.get(tile.getId());
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            contentLiveDataMap.put(tile.getId(), liveData);
        }
        Long lastLoadTime = contentLoadTimes.get(tile.getId());
        // Follows the same TTL rule as categories; within the window observers get only the held
        // value.
        if (lastLoadTime == null || System.currentTimeMillis() - lastLoadTime > CACHE_TTL_MS) {
            appExecutors.getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    updateDetailedContent(type, id);
                }
            });
        }

        return liveData;
    }

    @NonNull
    @UiThread
    @Override
    public LiveData<Either<Content, TvError>> observeReplay(@NonNull final Content content) {
        // Like observeTileProgram, but the endpoint is derived from the content's own type inside
        // the worker, and the follow-up caching is done inline instead of through
        // updateDetailedContent.
        MutableLiveData<Either<Content, TvError>> liveData = contentLiveDataMap.get(content.getId());
        if (liveData == null) {
            liveData = new MutableLiveData<>();
            contentLiveDataMap.put(content.getId(), liveData);
        }
        Long lastLoadTime = contentLoadTimes.get(content.getId());
        if (lastLoadTime == null || System.currentTimeMillis() - lastLoadTime > CACHE_TTL_MS) {
            appExecutors.getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // REPLAY maps to MOVIE, REPLAY_SEASON to SEASON and REPLAY_SERIE to SERIES.
                    // Any other type stays null, which fetchDetailedContent turns into an
                    // unknown-type error that observers still receive.
                    ContentKind type;
                    if (content.getContentType() == Content.ContentType.REPLAY) {
                        type = ContentKind.MOVIE;
                    } else if (content.getContentType() == Content.ContentType.REPLAY_SEASON) {
                        type = ContentKind.SEASON;
                    } else if (content.getContentType() == Content.ContentType.REPLAY_SERIE) {
                        type = ContentKind.SERIES;
                    } else {
                        type = null;
                    }
                    Either<Content, TvError> data = fetchDetailedContent(type, content.getId());
                    // Read again after the blocking fetch; if a reset removed the entry in the
                    // meantime, the result is dropped.
                    final MutableLiveData<Either<Content, TvError>> liveData = contentLiveDataMap.get(content.getId());
                    if (liveData == null) {
                        // Content is not observed anymore
                        return;
                    }
                    if (!data.isRight()) {
                        Long now = System.currentTimeMillis();
                        contentLoadTimes.put(content.getId(), now);
                    }
                    if (!data.equals(liveData.getValue())) {
                        liveData.postValue(data);
                    }
                }
            });
        }
        return liveData;
    }

    /**
     * Blocking fetch shared by the observe paths and getReplayProgram. Each supported kind follows
     * the same steps with its own endpoint, request id and mapper: execute the call, report
     * success or failure, then map the body into a builder whose built Content is the left value.
     * Every failure branch returns a right TvError, so an IOException never escapes.
     */
    @NonNull
    private Either<Content, TvError> fetchDetailedContent(@Nullable ContentKind type, @NonNull String id) {
        Either<Content, TvError> data;
        // A null type is handled before the switch, because switching on a null enum throws
        // NullPointerException.
        if (type == null) {
            data = Either.ofRight(TvError.builder().withMessage("updateDetailedContent unknown type").build());
        } else {
            switch (type) {
                case MOVIE:
                    @NonNull
                    RequestResult.Builder builderMovie = RequestResult.builder()
                            .setTag("gaia").setRequestId("movie_v2");
                    @NonNull
                    Call<Movie> callMovie = apiFactory.getVodBrowsingApiWebService()
                            .getMovieV2(id, RequestHeaders.getHeaders(profileProvider));

                    try {
                        Response<Movie> response = callMovie.execute();
                        builderMovie.setAttempt(response.code());
                        if (response.isSuccessful()) {
                            final Movie movie = response.body();
                            tracker.report(builderMovie.withSuccess().build());

                            // The movie is mapped as a REPLAY Vod; a null builder from the mapper
                            // becomes the empty error instead of a success.
                            final Vod.VodBuilder content = ResponseMapper.toVodBuilder(mapperConfig, Content.ContentType.REPLAY, null, movie);
                            if (content != null) {
                                data = Either.ofLeft(content.build());
                            } else {
                                data = Either.ofRight(TvError.builder().withMessage("updateDetailedContent [MOVIE] empty").build());
                            }
                        } else {
                            //noinspection ConstantConditions
                            ResponseBody errorBody = response.errorBody();
                            builderMovie.setAttempt(response.code());
                            if (errorBody != null) {
                                try {
                                    // Same error-body handling as the home request: the internal
                                    // code goes to the report and the ErrorInfo goes into the
                                    // TvError.
                                    ErrorInfo errorInfo = apiFactory.getResponseConverter().convert(errorBody);
                                    String errorCode;
                                    if (errorInfo != null) {
                                        errorCode = errorInfo.getInternalCode();
                                        builderMovie.setMessage(errorCode);
                                    }
                                    data = Either.ofRight(TvError.builder().withMessage("updateDetailedContent [MOVIE] error").withData(errorInfo).build());
                                } catch (IOException e) {
                                    builderMovie.setError(e);
                                    data = Either.ofRight(TvError.builder().withMessage("updateDetailedContent [MOVIE] exception").withCause(e).build());
                                }
                            } else {
                                data = Either.ofRight(TvError.builder().withMessage("updateDetailedContent [MOVIE] code=" + response.code()).build());
                            }
                            tracker.report(builderMovie.withFailure().build());
                        }
                    } catch (IOException e) {
                        // No response was received, so the report carries the exception and no
                        // HTTP code.
                        tracker.report(builderMovie.setError(e).withFailure().build());
                        data = Either.ofRight(TvError.builder().withMessage("updateDetailedContent [MOVIE] exception").withCause(e).build());
                    }
                    break;
                // Same flow as MOVIE, using the series endpoint and a ContentCatalog tagged
                // REPLAY_SERIE.
                case SERIES:
                    @NonNull
                    RequestResult.Builder builderSeries = RequestResult.builder()
                            .setTag("gaia").setRequestId("series_v2");
                    @NonNull
                    Call<Series> callSeries = apiFactory.getVodBrowsingApiWebService()
                            .getSerieV2(id, RequestHeaders.getHeaders(profileProvider));

                    try {
                        Response<Series> response = callSeries.execute();
                        builderSeries.setAttempt(response.code());
                        if (response.isSuccessful()) {
                            final Series series = response.body();
                            tracker.report(builderSeries.withSuccess().build());

                            final ContentCatalog.ContentCatalogBuilder content = ResponseMapper.toSeriesBuilder(mapperConfig, Content.ContentType.REPLAY_SERIE, null, series);
                            if (content != null) {
                                data = Either.ofLeft(content.build());
                            } else {
                                data = Either.ofRight(TvError.builder().withMessage("updateDetailedContent [SERIES] empty").build());
                            }
                        } else {
                            //noinspection ConstantConditions
                            ResponseBody errorBody = response.errorBody();
                            builderSeries.setAttempt(response.code());
                            if (errorBody != null) {
                                try {
                                    ErrorInfo errorInfo = apiFactory.getResponseConverter().convert(errorBody);
                                    String errorCode;
                                    if (errorInfo != null) {
                                        errorCode = errorInfo.getInternalCode();
                                        builderSeries.setMessage(errorCode);
                                    }
                                    data = Either.ofRight(TvError.builder().withMessage("updateDetailedContent [SERIES] error").withData(errorInfo).build());
                                } catch (IOException e) {
                                    builderSeries.setError(e);
                                    data = Either.ofRight(TvError.builder().withMessage("updateDetailedContent [SERIES] exception").withCause(e).build());
                                }
                            } else {
                                data = Either.ofRight(TvError.builder().withMessage("updateDetailedContent [SERIES] code=" + response.code()).build());
                            }
                            tracker.report(builderSeries.withFailure().build());
                        }
                    } catch (IOException e) {
                        tracker.report(builderSeries.setError(e).withFailure().build());
                        data = Either.ofRight(TvError.builder().withMessage("updateDetailedContent [SERIES] exception").withCause(e).build());
                    }
                    break;
                // Same flow again, using the season endpoint and a ContentCollection tagged
                // REPLAY_SEASON.
                case SEASON:
                    @NonNull
                    RequestResult.Builder builderSeason = RequestResult.builder()
                            .setTag("gaia").setRequestId("season_v2");
                    @NonNull
                    Call<Season> callSeason = apiFactory.getVodBrowsingApiWebService()
                            .getSeasonV2(id, RequestHeaders.getHeaders(profileProvider));

                    try {
                        Response<Season> response = callSeason.execute();
                        builderSeason.setAttempt(response.code());
                        if (response.isSuccessful()) {
                            final Season season = response.body();
                            tracker.report(builderSeason.withSuccess().build());

                            final ContentCollection.ContentCollectionBuilder content = ResponseMapper.toSeasonBuilder(mapperConfig, Content.ContentType.REPLAY_SEASON, null, season);
                            if (content != null) {
                                data = Either.ofLeft(content.build());
                            } else {
                                data = Either.ofRight(TvError.builder().withMessage("updateDetailedContent [SEASON] empty").build());
                            }
                        } else {
                            //noinspection ConstantConditions
                            ResponseBody errorBody = response.errorBody();
                            builderSeason.setAttempt(response.code());
                            if (errorBody != null) {
                                try {
                                    ErrorInfo errorInfo = apiFactory.getResponseConverter().convert(errorBody);
                                    String errorCode;
                                    if (errorInfo != null) {
                                        errorCode = errorInfo.getInternalCode();
                                        builderSeason.setMessage(errorCode);
                                    }
                                    data = Either.ofRight(TvError.builder().withMessage("updateDetailedContent [SEASON] error").withData(errorInfo).build());
                                } catch (IOException e) {
                                    builderSeason.setError(e);
                                    data = Either.ofRight(TvError.builder().withMessage("updateDetailedContent [SEASON] exception").withCause(e).build());
                                }
                            } else {
                                data = Either.ofRight(TvError.builder().withMessage("updateDetailedContent [SEASON] code=" + response.code()).build());
                            }
                            tracker.report(builderSeason.withFailure().build());
                        }
                    } catch (IOException e) {
                        tracker.report(builderSeason.setError(e).withFailure().build());
                        data = Either.ofRight(TvError.builder().withMessage("updateDetailedContent [SEASON] exception").withCause(e).build());
                    }
                    break;
                // Any other ContentKind is answered as not managed, with its name in the message,
                // and no request is made.
                default:
                    data = Either.ofRight(TvError.builder().withMessage("updateDetailedContent type " + type + " not managed").build());
            }
        }
        return data;
    }

    /**
     * Worker half of observeTileProgram. It fetches, then applies the same rules as
     * observeReplay's inline task: drop the result if the id is no longer observed, stamp the time
     * on success and post only on change.
     */
    @WorkerThread
    private void updateDetailedContent(@NonNull final ContentKind type, @NonNull String id) {
        Either<Content, TvError> data = fetchDetailedContent(type, id);
        final MutableLiveData<Either<Content, TvError>> liveData = contentLiveDataMap.get(id);
        if (liveData == null) {
            // Content is not observed anymore
            return;
        }

        if (!data.isRight()) {
            Long now = System.currentTimeMillis();
            contentLoadTimes.put(id, now);
        }

        if (!data.equals(liveData.getValue())) {
            liveData.postValue(data);
        }
    }

    /**
     * Blocking enrichment that returns the detailed content for the given item. It falls back to
     * the input unchanged when the type is unsupported or the request fails, so the caller always
     * gets a Content back.
     */
    @NonNull
    @WorkerThread
    @Override
    public Content getReplayProgram(@NonNull final Content content) {
        ContentKind type;
        if (content.getContentType() == Content.ContentType.REPLAY) {
            type = ContentKind.MOVIE;
        } else if (content.getContentType() == Content.ContentType.REPLAY_SEASON) {
            type = ContentKind.SEASON;
        } else if (content.getContentType() == Content.ContentType.REPLAY_SERIE) {
            type = ContentKind.SERIES;
        } else {
            type = null;
        }
        Either<Content, TvError> data = fetchDetailedContent(type, content.getId());
        if (data.left != null && !data.isRight()) {
            return data.left;
        }

        return content;
    }

    /**
     * Profile activation and deactivation both call onLoggedStateChanged with false; every other
     * step is ignored.
     */
    private final ProfileProvider.ProfileListener stateListener = new ProfileProvider.ProfileListener() {
        @Override
        @MainThread
        public void onProfileChanged(int state, @Nullable ProfileProvider.Profile profile) {
            switch (state) {
                case ProfileProvider.Profile.ProfileStep.ACTIVATING:
                    onLoggedStateChanged(false);
                    break;
                case ProfileProvider.Profile.ProfileStep.DESACTIVATING:
                    onLoggedStateChanged(false);
                    break;
            }
        }
    };

    /**
     * Called by stateListener, always with false, for both profile transitions.
     */
    public void onLoggedStateChanged(boolean needClean) {
    }

    /**
     * Requests up to POPULAR_LIMIT programs for the current profile. When any of them map to
     * content, they are all wrapped in one enabled, available REPLAY_CATEGORY asset titled from
     * the localized most-popular string, so a success value is a list of exactly one asset.
     */
    @WorkerThread
    @NonNull
    private Either<List<Asset>, TvError> fetchPopularCategories() {
        RequestResult.Builder resultBuilder = RequestResult.builder()
                .setTag("gaia")
                .setRequestId("popular_v1");
        Call<List<ProgramDetail>> popularCall = replayWebService.getPopular(profileProvider.getProfile(), POPULAR_LIMIT, RequestHeaders.getHeaders(profileProvider));
        Either<List<Asset>, TvError> data;
        try {
            Response<List<ProgramDetail>> response = popularCall.execute();
            resultBuilder.setAttempt(response.code());
            if (response.isSuccessful()) {
                @Nullable List<ProgramDetail> popular = response.body();

                tracker.report(resultBuilder.withSuccess().build());
                // Programs become Content tagged for the replay-category section; an empty mapped
                // list becomes the no-popular-replay error.
                List<Content> contentList = ResponseMapper.toContentList(mapperConfig, popular, Asset.Section.REPLAY_CATEGORY);
                if (contentList.size() > 0) {
                    // Copies into a new list, so the asset holds its own list rather than the one
                    // returned by the mapper.
                    List<Content> publicList = new ArrayList<>();
                    for (Content content : contentList) {
                        publicList.add(content);
                    }
                    List<Asset> categories = new ArrayList<>();
                    categories.add(Asset.builder()
                            .withId(MOST_POPULAR_CATEGORY_ID_KEY)
                            .withSection(Asset.Section.REPLAY_CATEGORY)
                            .withContents(publicList)
                            .withTitle(context.getApplication().getString(R.string.tv_replay_category_most_popular))
                            .withEnabled(true)
                            .withAvailable(true)
                            .build());
                    data = Either.ofLeft(categories);

                } else {
                    data = Either.ofRight(TvError.builder().withMessage("getHomeReplayContentCategoriesSync no popular replay").build());
                }
            } else {
                //noinspection ConstantConditions
                ResponseBody errorBody = response.errorBody();
                resultBuilder.setAttempt(response.code());
                if (errorBody != null) {
                    try {
                        // Same error-body handling as the other requests: the internal code goes
                        // to the report and the ErrorInfo goes into the TvError data.
                        ErrorInfo errorInfo = apiFactory.getResponseConverter().convert(errorBody);
                        String errorCode;
                        if (errorInfo != null) {
                            errorCode = errorInfo.getInternalCode();
                            resultBuilder.setMessage(errorCode);
                        }
                        data = Either.ofRight(TvError.builder().withMessage("updateHomeReplayContentCategoriesSync error").withData(errorInfo).build());
                    } catch (IOException e) {
                        resultBuilder.setError(e);
                        data = Either.ofRight(TvError.builder().withMessage("updateHomeReplayContentCategoriesSync exception").withCause(e).build());
                    }
                } else {
                    data = Either.ofRight(TvError.builder().withMessage("updateHomeReplayContentCategoriesSync code=" + response.code()).build());
                }
                tracker.report(resultBuilder.withFailure().build());
            }
        } catch (IOException e) {
            // An IO failure reaches the caller as a TvError with the exception as its cause.
            data = Either.ofRight(TvError.builder().withMessage("updateHomeReplayContentCategoriesSync exception").withCause(e).build());
        }
        return data;
    }
}
