/*
 * Supplies the mobile home screen with tiles, category details and live EPG programs. It calls a
 * sport web service synchronously through Retrofit and maps the replies with ResponseMapper. Each
 * fetch method builds a RequestResult report, runs the call, reports the outcome to the tracer and
 * returns an Either holding the data on the left or a TvError on the right. The observe methods
 * return LiveData on the UI thread and queue blocking refreshes on the network executor:
 * refreshTile picks a fetch from a tile's preview type, and refreshLive fills the shared EPG
 * LiveData. Per-category LiveData and last refresh times live in two maps that connect() and
 * disconnect() replace with empty ones.
 */
package app.category.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dalrera.android.services.common.api.data.Either;
import com.dalrera.android.tv.gaia.v2.ws.sport.common.SportCategory;
import com.dalrera.android.tv.gaia.v2.ws.sport.common.SportEpgBroadcast;
import com.dalrera.android.tv.gaia.v2.ws.sport.common.SportTile;
import com.dalrera.android.tv.v2.model.MobileCategoryDetail;
import com.dalrera.android.tv.v2.model.MobileCategoryTile;
import com.dalrera.android.tv.v2.model.MobileTile;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Channel;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.content.Program;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.ExceptionProvider;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.mobile.MobileHomeProvider;

import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import app.tv.mapper.MetadataSource;
import app.tv.mapper.ResponseMapper;
import app.tv.mapping.TvRepository;
import api.model.ErrorInfo;
import api.model.RequestHeaders;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class TileRepository  implements MobileHomeProvider {

    /**
     * Minimum gap in ms between successful refreshes of one category. For example, after a success
     * at 10000 ms, an observe call at 11500 (gap 1500) returns the LiveData without fetching, and
     * one at 12500 (gap 2500) queues refreshTile.
     */
    private static final int REFRESH_INTERVAL_MS = 2000;

    private static final Logger LOGGER = LoggerFactory.getLogger(TileRepository.class);

    /**
     * Null offset and limit are passed unchanged to the paged web-service calls by the no-argument
     * convenience methods.
     */
    private static final Integer DEFAULT_OFFSET = null;
    private static final Integer DEFAULT_LIMIT = null;

    /**
     * Used only by the channel lookup below, which reloads its channel list from here.
     */
    private TvRepository<?, ?, ?> dataSource;
    /**
     * Supplies the network executor, where the observe methods run their blocking fetches off the
     * UI thread.
     */
    private ExecutorProvider executors;

    /**
     * Gives the request headers for every call, and the constructor registers connectionListener
     * on it.
     */
    private ProfileProvider connectionManager;
    /**
     * Its Application is handed to ResponseMapper when tiles and category detail are mapped.
     */
    private ApplicationProvider settingsProvider;
    /**
     * Receives one RequestResult per request through reportError, on success as well as on
     * failure.
     */
    private ExceptionProvider tracer;

    /**
     * Builds the sport web-service calls and the converter that turns error bodies into ErrorInfo.
     */
    private GaiaApiClient apiProvider;

    /**
     * One LiveData per preview id, so repeated observeCategoryTiles calls for the same id share
     * one instance. A null id is never stored.
     */
    private Map<String, MutableLiveData<Either<List<MobileTile>, TvError>>> liveDataByCategoryId = new HashMap<String, MutableLiveData<Either<List<MobileTile>, TvError>>>();
    /**
     * Time in ms of the last successful refresh for each category id. Failures are not recorded,
     * so a failed category is fetched again on the next observe call.
     */
    private Map<String, Long> lastRefreshTimes = new HashMap<String, Long>();
    /**
     * Single LiveData for live EPG programs. connect and disconnect keep this instance and only
     * reset its value to null.
     */
    private MutableLiveData<Either<List<Program>, TvError>> epgLiveData = new MutableLiveData<>();

    public TileRepository(TvRepository<?, ?, ?> dataSource, ExecutorProvider executors, GaiaApiClient apiProvider, ProfileProvider connectionManager, ApplicationProvider settingsProvider, ExceptionProvider tracer) {
        this.dataSource = dataSource;
        this.executors = executors;
        this.connectionManager = connectionManager;
        this.settingsProvider = settingsProvider;
        this.tracer = tracer;
        this.apiProvider = apiProvider;

        // connectionListener is declared further down, but field initializers run before the
        // constructor body, so it is already set here.
        this.connectionManager.addProfileListener(connectionListener);
    }

    /**
     * Lookup handed to ResponseMapper.toPrograms so EPG broadcasts can be resolved to
     * channels.
     */
    private MetadataSource categoryIdLookup = new MetadataSource() {

        // Time of the last channel load. While contents is null, the first lookup always loads,
        // whatever this holds.
        long cacheTime;
        List<Channel> contents;

        @Override
        public String getLabel(String id) {
            // Resolves the channel through getContent and returns that channel's id, or null when
            // no channel matches.
            Content content = getContent(id);
            return content != null? content.getId() : null;
        }

        @Override
        public @Nullable Channel getContent(String id) {
            // Goes through the cached list, then scans it in order, comparing the given id with
            // each channel's logo URL while ignoring case. The first match wins, and null means no
            // match.
            List<Channel> contents = loadContents();

            for (int i=0; i<contents.size(); i++) {
                if (contents.get(i).getLogoUrl().equalsIgnoreCase(id)) {
                    return contents.get(i);
                }
            }

            return null;
        }

        // The channel list is reloaded at most every 10 seconds
        private synchronized List<Channel> loadContents() {
            // For example, with a load at 50000 ms, a call at 58000 (gap 8000) returns the cached
            // list and a call at 61000 (gap 11000) reloads. synchronized makes the check and the
            // reload run one thread at a time.
            long now = System.currentTimeMillis();

            if (contents == null || (now - cacheTime) > 10000) {
                contents = dataSource.getChannels();
                // The time is taken after getChannels returns, so the 10 s window starts when the
                // load finishes.
                cacheTime = System.currentTimeMillis();
            }

            return contents;
        }
    };


    @Override
    public @NonNull @WorkerThread Either<List<MobileTile>, TvError> getHighlights() {

        // Continue-watching tiles. This is what refreshTile uses for the CONTINUE_WATCHING preview
        // type.
        return getCategories(DEFAULT_OFFSET, DEFAULT_LIMIT);
    }

    @Override
    public @NonNull @WorkerThread Either<List<MobileTile>, TvError> getByTag(@NonNull String tag) {

        // Animation tiles for the given id. This is what refreshTile uses for the ANIMATION
        // preview type.
        return getCategoryPage(tag, DEFAULT_OFFSET, DEFAULT_LIMIT);
    }

    @Override
    public @NonNull @WorkerThread Either<List<Program>, TvError> getContents() {
        return getContentPage(DEFAULT_OFFSET, DEFAULT_LIMIT);
    }

    @Override
    public @NonNull @UiThread LiveData<Either<List<Program>, TvError>> observeContents() {
        // The fetch blocks, so it runs on the network executor. The caller gets epgLiveData at
        // once and sees the result when refreshLive posts it. Each call queues a new fetch, with
        // no time throttle, unlike tile observation.
        executors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                refreshLive();
            }
        });

        return epgLiveData;
    }

    @Override
    public @NonNull @WorkerThread Either<List<MobileTile>, TvError> getByLabel(@NonNull String query) {

        // Products for the given id, used by refreshTile for the PRODUCTS preview type.
        return getSearchPage(query, DEFAULT_OFFSET, DEFAULT_LIMIT);
    }

    @Override
    public @NonNull @WorkerThread Either<MobileCategoryDetail, TvError> getCategoryDetail(@NonNull final String categoryId) {

        // The report's tag and request id name this request in the tracer, and every outcome below
        // ends in exactly one reportError call.
        RequestResult.Builder report = RequestResult.builder().setTag("gaia").setRequestId("category_content_v2");
        Call<SportCategory> call = apiProvider.getSportCommonApiWebService().getCategory(categoryId, RequestHeaders.getHeaders(connectionManager));

        Either<MobileCategoryDetail, TvError> response = null;
        try {
            // execute is Retrofit's synchronous call and blocks until the reply arrives, which is
            // why the method must run on a worker thread. A transport failure comes out as the
            // IOException caught at the end.
            Response<SportCategory> restResponse = call.execute();
            report.setAttempt(restResponse.code());

            // isSuccessful covers HTTP 2xx. Even then the body can be null, which gives an "empty"
            // TvError, not a data result.
            if (restResponse.isSuccessful()) {
                SportCategory apiResponse = restResponse.body();
                // Success also goes through reportError, marked withSuccess.
                tracer.reportError(report.withSuccess().build());

                if (apiResponse != null) {
                    response = Either.ofLeft(ResponseMapper.toMobileCategoryDetail(settingsProvider.getApplication(), categoryId, apiResponse));
                } else {
                    response = Either.ofRight(TvError.builder().withMessage("getCategory empty").build());
                }
            } else {
                ResponseBody body = restResponse.errorBody();
                report.setAttempt(restResponse.code());
                if (body != null) {
                    try {
                        // The error body is converted to ErrorInfo. Its internal code, when
                        // present, becomes the report message, and the ErrorInfo itself travels as
                        // the TvError's data. If the conversion throws, the exception is recorded
                        // on the report and in the TvError instead.
                        ErrorInfo errorInfo = apiProvider.getResponseConverter().convert(body);
                        if (errorInfo != null) {
                            report.setMessage(errorInfo.getInternalCode());
                        }
                        response = Either.ofRight(TvError.builder().withMessage("getCategory error").withData(errorInfo).build());
                    } catch (IOException e) {
                        report.setError(e);
                        response = Either.ofRight(TvError.builder().withMessage("getCategory exception").withCause(e).build());
                    }
                } else {
                    // For example, a 503 with no error body gives the message "getCategory
                    // code=503".
                    response = Either.ofRight(TvError.builder().withMessage("getCategory code=" + restResponse.code()).build());
                }

                tracer.reportError(report.withFailure().build());
            }

        } catch (IOException ee) {
            // No HTTP code was received here, so the report carries only the exception and the
            // failure mark.
            tracer.reportError(report.setError(ee).withFailure().build());
            response = Either.ofRight(TvError.builder().withMessage("getCategory exception").withCause(ee).build());
        }

        // Every branch above assigns response, so a non-null Either is returned unless an
        // unchecked exception escapes first.
        return response;
    }

    @Override
    public @NonNull @WorkerThread Either<List<MobileTile>, TvError> getTilesByCategory(@NonNull String categoryId) {

        // Sub-category tiles of the given parent, used by refreshTile for the SUBCATEGORIES
        // preview type.
        return getTiles(categoryId, DEFAULT_OFFSET, DEFAULT_LIMIT);
    }

    @Override
    public @NonNull @UiThread LiveData<Either<List<MobileTile>, TvError>> observeCategoryTiles(@NonNull final MobileCategoryTile tile) {

        // The preview id is the map key. A null id still gets a new LiveData, but it is not
        // stored, so refreshTile finds nothing for it and this LiveData never receives a value.
        String categoryId = tile.getPreviewId();
        MutableLiveData<Either<List<MobileTile>, TvError>> live = liveDataByCategoryId.get(categoryId);
        if (live == null) {
            live = new MutableLiveData<>();
            if (categoryId != null) {
                liveDataByCategoryId.put(categoryId, live);
            }
        }

        Long lastTime = lastRefreshTimes.get(categoryId);
        // With no recorded success, or a last success older than REFRESH_INTERVAL_MS, a refresh is
        // queued. Otherwise the existing LiveData is returned with whatever value it already
        // holds.
        if (lastTime == null || System.currentTimeMillis() - lastTime > REFRESH_INTERVAL_MS) {
            executors.getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    refreshTile(tile);
                }
            });
        }

        return live;
    }

    @Override
    public @NonNull @WorkerThread Either<List<MobileTile>, TvError> getAllTiles() {

        // Favorite tiles, used by refreshTile for the FAVORITES preview type.
        return getTilesPage(DEFAULT_OFFSET, DEFAULT_LIMIT);
    }

    @Override
    public void connect(boolean fromCache) {

    }

    @Override
    public void disconnect() {
        // New maps are assigned instead of clearing the old ones, so refreshes already queued find
        // no entry and drop their results. Posting null also makes the next refreshLive result
        // differ from the current value, so it gets posted.
        liveDataByCategoryId = new HashMap<String, MutableLiveData<Either<List<MobileTile>, TvError>>>();
        lastRefreshTimes = new HashMap<String, Long>();
        epgLiveData.postValue(null);
    }

    @Override
    public void connect() {
        // Same reset as disconnect: category LiveData and throttle times start empty, and EPG
        // observers receive null.
        liveDataByCategoryId = new HashMap<String, MutableLiveData<Either<List<MobileTile>, TvError>>>();
        lastRefreshTimes = new HashMap<String, Long>();
        epgLiveData.postValue(null);
    }

    @WorkerThread
    private void refreshTile(@NonNull final MobileCategoryTile tile) {

        // A null preview type or an empty id gives a TvError without any request being made.
        String categoryId = tile.getPreviewId();
        Either<List<MobileTile>, TvError> response = null;

        if (tile.getPreviewType() == null) {
            response = Either.ofRight(TvError.builder().withMessage("updatePreview unknown type").build());
        } else if (TextUtils.isEmpty(categoryId)) {
            response = Either.ofRight(TvError.builder().withMessage("updatePreview unknown id").build());
        } else {
            // Each preview type maps to one fetch: SUBCATEGORIES to the sub-categories endpoint,
            // PRODUCTS to products, ANIMATION to animation, FAVORITES to favorites and
            // CONTINUE_WATCHING to continue watching. Any other type becomes a "not managed"
            // error.
            switch (tile.getPreviewType()) {
                case SUBCATEGORIES:
                    response = getTilesByCategory(categoryId);
                    break;
                case PRODUCTS:
                    response = getByLabel(categoryId);
                    break;
                case ANIMATION:
                    response = getByTag(categoryId);
                    break;
                case FAVORITES:
                    response = getAllTiles();
                    break;
                case CONTINUE_WATCHING:
                    response = getHighlights();
                    break;
                default:
                    response = Either.ofRight(TvError.builder().withMessage("updatePreview " + tile.getPreviewType() + " not managed").build());
                    break;
            }

        }


        // The LiveData is looked up again instead of reused from observeCategoryTiles, so a result
        // is dropped when disconnect or connect() has replaced the map since the refresh was
        // queued; observers of the old LiveData then get no further values.
        MutableLiveData<Either<List<MobileTile>, TvError>> live = liveDataByCategoryId.get(tile.getPreviewId());
        if (live != null) {
            // Only a data (left) result records the refresh time, so an error leaves the category
            // open to an immediate retry on the next observe call.
            if (!response.isRight() && categoryId != null) {
                lastRefreshTimes.put(categoryId, System.currentTimeMillis());
            }

            // Posting is skipped when the new Either equals the current value, so an unchanged
            // result does not notify observers again. postValue delivers later on the main thread,
            // so getValue can still show an older value while a post is pending.
            if (!response.equals(live.getValue())) {
                live.postValue(response);
            }
        }
    }

    @WorkerThread
    private synchronized void refreshLive() {
        Either<List<Program>, TvError> response = getContents();

        if (!response.equals(epgLiveData.getValue())) {
            epgLiveData.postValue(response);
        }
    }

    /**
     * Registered with connectionManager in the constructor and notified on the main thread.
     */
    private ProfileProvider.ProfileListener connectionListener = new ProfileProvider.ProfileListener() {
        @MainThread
        @Override
        public void onProfileChanged(int state, ProfileProvider.Profile profile) {
            // Profile states ACTIVATING and DESACTIVATING both route to connect with fromCache false; other
            // states are ignored.
            switch (state) {
                case ProfileProvider.Profile.ProfileStep.ACTIVATING:
                    connect(false);
                    break;
                case ProfileProvider.Profile.ProfileStep.DESACTIVATING:
                    connect(false);
                    break;
            }
        }
    };

    @Override
    @NonNull
    @WorkerThread
    public Either<List<MobileTile>, TvError> getCategories(@Nullable Integer offset, @Nullable Integer limit) {

        // Fetches continue-watching tiles and follows the same request, report and error flow as
        // getCategoryDetail. Tiles are mapped with the flag set to false.
        RequestResult.Builder report = RequestResult.builder().setTag("gaia").setRequestId("continuewatching_v2");
        Call<List<SportTile>> call = apiProvider.getSportCommonApiWebService().getContinueWatching(offset, limit, RequestHeaders.getHeaders(connectionManager));

        Either<List<MobileTile>, TvError> response = null;
        try {
            Response<List<SportTile>> restResponse = call.execute();
            report.setAttempt(restResponse.code());

            if (restResponse.isSuccessful()) {

                List<SportTile> apiResponse = restResponse.body();
                tracer.reportError(report.withSuccess().build());

                if (apiResponse != null) {
                    response = Either.ofLeft(ResponseMapper.toMobileTiles(settingsProvider.getApplication(), false, apiResponse));
                } else {
                    // A 2xx reply with no body is reported as a success to the tracer but returned
                    // as an error to the caller.
                    response = Either.ofRight(TvError.builder().withMessage("getContinueWatching empty").build());
                }

            } else {
                ResponseBody body = restResponse.errorBody();
                report.setAttempt(restResponse.code());

                if (body != null) {
                    try {
                        ErrorInfo errorInfo = apiProvider.getResponseConverter().convert(body);
                        if (errorInfo != null) {
                            report.setMessage(errorInfo.getInternalCode());
                        }
                        response = Either.ofRight(TvError.builder().withMessage("getContinueWatching error").withData(errorInfo).build());
                    } catch (IOException e) {
                        report.setError(e);
                        response = Either.ofRight(TvError.builder().withMessage("getContinueWatching exception").withCause(e).build());
                    }
                } else {
                    // For example, a 404 with no error body gives "getContinueWatching code=404".
                    response = Either.ofRight(TvError.builder().withMessage("getContinueWatching code=" + restResponse.code()).build());
                }

                tracer.reportError(report.withFailure().build());
            }
        } catch (IOException ee) {
            tracer.reportError(report.setError(ee).withFailure().build());
            response = Either.ofRight(TvError.builder().withMessage("getContinueWatching exception").withCause(ee).build());
        }

        return response;
    }

    @Override
    @NonNull
    @WorkerThread
    public Either<List<MobileTile>, TvError> getTilesPage(@Nullable Integer offset, @Nullable Integer limit) {

        // Fetches favorite tiles with the same request and error flow as getCategoryDetail, mapped
        // with the flag set to false.
        RequestResult.Builder report = RequestResult.builder().setTag("gaia").setRequestId("favorites_v2");
        Call<List<SportTile>> call = apiProvider.getSportCommonApiWebService().getFavorites(offset, limit, RequestHeaders.getHeaders(connectionManager));

        Either<List<MobileTile>, TvError> response = null;
        try {
            Response<List<SportTile>> restResponse = call.execute();
            report.setAttempt(restResponse.code());

            if (restResponse.isSuccessful()) {

                List<SportTile> apiResponse = restResponse.body();
                tracer.reportError(report.withSuccess().build());

                if (apiResponse != null) {
                    // The mapped list is wrapped as the left side. An empty but non-null list
                    // still counts as success.
                    response = Either.ofLeft(ResponseMapper.toMobileTiles(settingsProvider.getApplication(), false, apiResponse));
                } else {
                    response = Either.ofRight(TvError.builder().withMessage("getFavorites empty").build());
                }
            } else {
                ResponseBody body = restResponse.errorBody();
                report.setAttempt(restResponse.code());
                if (body != null) {
                    try {
                        ErrorInfo errorInfo = apiProvider.getResponseConverter().convert(body);
                        if (errorInfo != null) {
                            report.setMessage(errorInfo.getInternalCode());
                        }
                        response = Either.ofRight(TvError.builder().withMessage("getFavorites error").withData(errorInfo).build());
                    } catch (IOException e) {
                        report.setError(e);
                        response = Either.ofRight(TvError.builder().withMessage("getFavorites exception").withCause(e).build());
                    }
                } else {
                    // The HTTP code set on the report earlier is the one quoted in this message.
                    response = Either.ofRight(TvError.builder().withMessage("getFavorites code=" + restResponse.code()).build());
                }

                tracer.reportError(report.withFailure().build());
            }

        } catch (IOException ee) {
            tracer.reportError(report.setError(ee).withFailure().build());
            response = Either.ofRight(TvError.builder().withMessage("getFavorites exception").withCause(ee).build());
        }

        return response;
    }

    @Override
    @NonNull
    @WorkerThread
    public Either<List<MobileTile>, TvError> getCategoryPage(@NonNull String categoryId, @Nullable Integer offset, @Nullable Integer limit) {

        // Fetches animation tiles for the id with the same flow as getCategoryDetail. It is the
        // only tile fetch here that passes true to toMobileTiles.
        RequestResult.Builder report = RequestResult.builder().setTag("gaia").setRequestId("animation_content_v2");
        Call<List<SportTile>> call = apiProvider.getSportCommonApiWebService().getAnimation(categoryId, offset, limit, RequestHeaders.getHeaders(connectionManager));

        Either<List<MobileTile>, TvError> response = null;
        try {
            Response<List<SportTile>> restResponse = call.execute();
            report.setAttempt(restResponse.code());

            if (restResponse.isSuccessful()) {

                List<SportTile> apiResponse = restResponse.body();
                tracer.reportError(report.withSuccess().build());

                if (apiResponse != null) {
                    // true here versus false in the other tile fetches is the only mapping
                    // difference between them.
                    response = Either.ofLeft(ResponseMapper.toMobileTiles(settingsProvider.getApplication(), true, apiResponse));
                } else {
                    response = Either.ofRight(TvError.builder().withMessage("getAnimation empty").build());
                }
            } else {
                ResponseBody body = restResponse.errorBody();
                report.setAttempt(restResponse.code());
                if (body != null) {
                    try {
                        ErrorInfo errorInfo = apiProvider.getResponseConverter().convert(body);
                        if (errorInfo != null) {
                            report.setMessage(errorInfo.getInternalCode());
                        }
                        response = Either.ofRight(TvError.builder().withMessage("getAnimation error").withData(errorInfo).build());
                    } catch (IOException e) {
                        report.setError(e);
                        response = Either.ofRight(TvError.builder().withMessage("getAnimation exception").withCause(e).build());
                    }
                } else {
                    response = Either.ofRight(TvError.builder().withMessage("getAnimation code=" + restResponse.code()).build());
                }

                // One failure report follows whichever error branch ran, while the outer catch
                // sends its own report.
                tracer.reportError(report.withFailure().build());
            }

        } catch (IOException ee) {
            tracer.reportError(report.setError(ee).withFailure().build());
            response = Either.ofRight(TvError.builder().withMessage("getAnimation exception").withCause(ee).build());
        }

        return response;
    }

    @Override
    @NonNull
    @WorkerThread
    public Either<List<MobileTile>, TvError> getSearchPage(@NonNull String query, @Nullable Integer offset, @Nullable Integer limit) {

        // Fetches product tiles for the query with the same request and error flow as
        // getCategoryDetail, mapped with the flag set to false.
        RequestResult.Builder report = RequestResult.builder().setTag("gaia").setRequestId("category_products_v2");
        Call<List<SportTile>> call = apiProvider.getSportCommonApiWebService().getProducts(query, offset, limit, RequestHeaders.getHeaders(connectionManager));

        Either<List<MobileTile>, TvError> response = null;
        try {
            Response<List<SportTile>> restResponse = call.execute();
            report.setAttempt(restResponse.code());

            if (restResponse.isSuccessful()) {
                List<SportTile> apiResponse = restResponse.body();
                tracer.reportError(report.withSuccess().build());

                if (apiResponse != null) {
                    response = Either.ofLeft(ResponseMapper.toMobileTiles(settingsProvider.getApplication(), false, apiResponse));
                } else {
                    response = Either.ofRight(TvError.builder().withMessage("getProducts empty").build());
                }
            } else {
                ResponseBody body = restResponse.errorBody();
                report.setAttempt(restResponse.code());
                if (body != null) {
                    try {
                        ErrorInfo errorInfo = apiProvider.getResponseConverter().convert(body);
                        if (errorInfo != null) {
                            report.setMessage(errorInfo.getInternalCode());
                        }
                        response = Either.ofRight(TvError.builder().withMessage("getProducts error").withData(errorInfo).build());
                    } catch (IOException e) {
                        report.setError(e);
                        response = Either.ofRight(TvError.builder().withMessage("getProducts exception").withCause(e).build());
                    }
                } else {
                    // For example, a 500 with no error body gives "getProducts code=500".
                    response = Either.ofRight(TvError.builder().withMessage("getProducts code=" + restResponse.code()).build());
                }

                tracer.reportError(report.withFailure().build());
            }
        } catch (IOException ee) {
            tracer.reportError(report.setError(ee).withFailure().build());
            response = Either.ofRight(TvError.builder().withMessage("getProducts exception").withCause(ee).build());
        }

        return response;
    }

    @Override
    @NonNull
    @WorkerThread
    public Either<List<MobileTile>, TvError> getTiles(@NonNull String parentId, @Nullable Integer offset, @Nullable Integer limit) {

        // Fetches the sub-category tiles of parentId with the same request and error flow as
        // getCategoryDetail, mapped with the flag set to false.
        RequestResult.Builder report = RequestResult.builder().setTag("gaia").setRequestId("category_subcategories_v2");
        Call<List<SportTile>> call = apiProvider.getSportCommonApiWebService().getSubCategories(parentId, offset, limit, RequestHeaders.getHeaders(connectionManager));

        Either<List<MobileTile>, TvError> response = null;
        try {
            Response<List<SportTile>> restResponse = call.execute();
            report.setAttempt(restResponse.code());
            if (restResponse.isSuccessful()) {
                List<SportTile> apiResponse = restResponse.body();
                tracer.reportError(report.withSuccess().build());

                if (apiResponse != null) {
                    response = Either.ofLeft(ResponseMapper.toMobileTiles(settingsProvider.getApplication(), false, apiResponse));
                } else {
                    response = Either.ofRight(TvError.builder().withMessage("getSubCategories empty").build());
                }
            } else {
                ResponseBody body = restResponse.errorBody();
                report.setAttempt(restResponse.code());

                if (body != null) {
                    try {
                        ErrorInfo errorInfo = apiProvider.getResponseConverter().convert(body);
                        if (errorInfo != null) {
                            report.setMessage(errorInfo.getInternalCode());
                        }
                        response = Either.ofRight(TvError.builder().withMessage("getSubCategories error").withData(errorInfo).build());
                    } catch (IOException e) {
                        report.setError(e);
                        response = Either.ofRight(TvError.builder().withMessage("getSubCategories exception").withCause(e).build());
                    }
                } else {
                    response = Either.ofRight(TvError.builder().withMessage("getSubCategories code=" + restResponse.code()).build());
                }

                // Reached for every non-2xx reply, after one of the three error results above has
                // been built.
                tracer.reportError(report.withFailure().build());
            }

        } catch (IOException ee) {
            tracer.reportError(report.setError(ee).withFailure().build());
            response = Either.ofRight(TvError.builder().withMessage("getSubCategories exception").withCause(ee).build());
        }

        return response;
    }

    @Override
    @NonNull
    @WorkerThread
    public Either<List<Program>, TvError> getContentPage(@Nullable Integer offset, @Nullable Integer limit) {

        // Fetches live EPG broadcasts with the same request and error flow as getCategoryDetail,
        // but maps them to Program objects, not tiles.
        RequestResult.Builder report = RequestResult.builder().setTag("gaia").setRequestId("epg_live_v2");
        Call<List<SportEpgBroadcast>> call = apiProvider.getSportCommonApiWebService().getLive(offset, limit, RequestHeaders.getHeaders(connectionManager));

        Either<List<Program>, TvError> response = null;
        try {
            Response<List<SportEpgBroadcast>> restResponse = call.execute();
            report.setAttempt(restResponse.code());

            if (restResponse.isSuccessful()) {
                List<SportEpgBroadcast> apiResponse = restResponse.body();
                tracer.reportError(report.withSuccess().build());

                if (apiResponse != null) {
                    // Mapping goes through categoryIdLookup, so it can reload the channel list
                    // from dataSource on this worker thread once the 10 s cache has expired.
                    response = Either.ofLeft(ResponseMapper.toPrograms(categoryIdLookup, apiResponse));
                } else {
                    response = Either.ofRight(TvError.builder().withMessage("getLive empty").build());
                }
            } else {
                ResponseBody body = restResponse.errorBody();
                report.setAttempt(restResponse.code());
                if (body != null) {
                    try {
                        ErrorInfo errorInfo = apiProvider.getResponseConverter().convert(body);
                        if (errorInfo != null) {
                            report.setMessage(errorInfo.getInternalCode());
                        }
                        response = Either.ofRight(TvError.builder().withMessage("getLive error").withData(errorInfo).build());
                    } catch (IOException e) {
                        report.setError(e);
                        response = Either.ofRight(TvError.builder().withMessage("getLive exception").withCause(e).build());
                    }
                } else {
                    // For example, a 401 with no error body gives "getLive code=401".
                    response = Either.ofRight(TvError.builder().withMessage("getLive code=" + restResponse.code()).build());
                }

                tracer.reportError(report.withFailure().build());
            }

        } catch (IOException ee) {
            tracer.reportError(report.setError(ee).withFailure().build());
            response = Either.ofRight(TvError.builder().withMessage("getLive exception").withCause(ee).build());
        }

        // The result reaches EPG observers only through refreshLive, which posts it when it
        // differs from the current value.
        return response;
    }
}
