/*
 * Loads the sport home page (an optional highlighted category index and a list of category tiles)
 * and publishes a HomeContents or a TvError through one shared LiveData. observeHome queues the
 * synchronized updateHomeContents on the network executor and returns the LiveData immediately.
 * updateHomeContents builds a service from the default Retrofit, calls it synchronously and maps
 * each tile. It then reports the outcome to the event logger and posts only a changed result. A
 * profile listener registered in the constructor calls connect(false) on activation and
 * deactivation, while connect() and disconnect() post null.
 */
package app.category.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import api.model.ErrorInfo;
import api.model.RequestHeaders;

import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import app.tv.mapper.ResponseMapper;

import com.dalrera.android.services.common.api.data.Either;
import com.dalrera.android.tv.gaia.v2.ws.sport.common.SportCategoryTile;
import com.dalrera.android.tv.gaia.v2.ws.sport.home.GaiaV2SportHomeApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.sport.home.SportHome;
import com.dalrera.android.tv.v2.model.MobileCategoryTile;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.model.sport.home.HomeContents;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.ProfileProvider.Profile;
import com.dalrera.android.tv.v2.provider.ProfileProvider.ProfileListener;
import com.dalrera.android.tv.v2.provider.mobile.HomeProvider;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HomeRepository implements HomeProvider {
    /**
     * logger
     */
    @SuppressWarnings("unused")
    private static final Logger LOGGER = LoggerFactory.getLogger(HomeRepository.class);

    private ExecutorProvider appExecutors;

    /**
     * The ProfileProvider, used both for profile events and for request headers.
     */
    private ProfileProvider discoverProvider;

    private EventLogger analytics;

    /**
     * Shared with every observer: left holds the home contents, right a TvError, and null after
     * connect() or disconnect().
     */
    private MutableLiveData<Either<HomeContents, TvError>> homeLiveData = new MutableLiveData<>();

    private GaiaApiClient gaiaServices;

    /**
     * homeListener is initialized as a field before this body runs, so the listener registered at
     * the end of the constructor is non-null.
     */
    public HomeRepository(ExecutorProvider appExecutors, GaiaApiClient gaiaServices, ProfileProvider discoverProvider, EventLogger analytics) {
        this.appExecutors = appExecutors;
        this.discoverProvider = discoverProvider;
        this.analytics = analytics;
        this.gaiaServices = gaiaServices;

        // register
        discoverProvider.addListener(homeListener);
    }

    /**
     * The listener is package-visible and registered in the constructor; profile states 2 and 3
     * call connect(false).
     */
    ProfileListener homeListener = new ProfileListener() {
        /**
         * Called when the profile state changed
         *
         * @param state   the profile new state
         * @param profile Concerned profile
         */
        @MainThread
        @Override
        public void onProfileChanged(int state, Profile profile) {
            // Only the activating and deactivating states are handled; every other state falls
            // through with no effect.
            switch (state) {
                case Profile.ProfileStep.ACTIVATING:
                    connect(false);
                    break;
                case Profile.ProfileStep.DESACTIVATING:
                    connect(false);
                    break;
            }
        }
    };

    @Override
    public void connect() {
        // Clearing the value means the next fetch always posts, since a non-null result never
        // equals null.
        homeLiveData.postValue(null);
    }

    @Override
    public void connect(boolean force) {
    }

    @Override
    public void disconnect() {
        homeLiveData.postValue(null);
    }

    @NonNull
    @UiThread
    @Override
    public LiveData<Either<HomeContents, TvError>> observeHome() {

        // Each call queues a new fetch; observers keep the current value until a different result
        // is posted.
        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                updateHomeContents();
            }
        });

        return homeLiveData;
    }

    /**
     * Synchronized so fetches queued by repeated observeHome calls do not interleave their final
     * compare-and-post.
     */
    @WorkerThread
    private synchronized void updateHomeContents() {
        // init
        HomeContents.Builder builder = null;

        // Unlike the other repositories, this request is always tagged "gaia".
        String tag = "gaia";
        RequestResult.Builder trackerBuilder = RequestResult.builder()
                .setTag(tag)
                .setRequestId("home_sport_v2");

        // A new service proxy is created from the default Retrofit on every fetch instead of being
        // taken from a getter on the client.
        GaiaV2SportHomeApiWebService homeService = gaiaServices.getDefaultRetrofit().create(GaiaV2SportHomeApiWebService.class);
        Call<SportHome> call = homeService.getSportHome(RequestHeaders.getHeaders(discoverProvider));

        Either<HomeContents, TvError> result = null;
        try {
            // Blocking call; network failures go to the outer catch.
            Response<SportHome> listResponse = call.execute();

            trackerBuilder.setAttempt(listResponse.code());

            if (listResponse.isSuccessful()) {
                SportHome home = listResponse.body();
                // Reported as a success before the body is checked, so a null body still counts as
                // a success in analytics.
                analytics.report(trackerBuilder.withSuccess().build());

                if (home != null) {

                    builder = HomeContents.builder();
                    // The index is optional and set only when the server sends one; otherwise the
                    // builder keeps its own default.
                    Integer index = home.getHighlightedCategoryIndex();
                    if (index != null) {
                        builder.setHighlightedCategoryIndex(index);
                    }

                    List<SportCategoryTile> categoryTileList = home.getCategories();
                    List<MobileCategoryTile> tileList = new ArrayList<>();
                    // A null or empty category list yields an empty rail list and still counts as
                    // a success; otherwise each tile is mapped in server order.
                    if (categoryTileList != null && !categoryTileList.isEmpty()) {
                        for (SportCategoryTile tile : categoryTileList) {
                            MobileCategoryTile gaiaRecord = ResponseMapper.toMobileCategoryTile(tile);
                            tileList.add(gaiaRecord);
                        }
                    }
                    builder.setRailList(tileList);

                    result = Either.ofLeft(builder.build());

                } else {
                    // A 2xx response with no body becomes an error result.
                    result = Either.ofRight(TvError.builder()
                            .withMessage("updateHomeContents empty")
                            .build());
                }
            } else {
                ResponseBody errorBody = listResponse.errorBody();
                trackerBuilder.setAttempt(listResponse.code());

                if (errorBody != null) {
                    try {
                        // The parsed ErrorInfo is attached even when null; its internal code is
                        // added to the report only when present.
                        ErrorInfo errorInfo = gaiaServices.getResponseConverter().convert(errorBody);
                        if (errorInfo != null) {
                            trackerBuilder.setMessage(errorInfo.getInternalCode());
                        }
                        result = Either.ofRight(TvError.builder()
                                .withMessage("updateHomeContents error")
                                .withData(errorInfo)
                                .build()
                        );
                    } catch (IOException exception) {
                        trackerBuilder.setError(exception);
                        result = Either.ofRight(TvError.builder()
                                .withMessage("updateHomeContents exception")
                                .withCause(exception)
                                .build());
                    }
                } else {
                    // With no error body, only the status is kept, for example "updateHomeContents
                    // code=503".
                    result = Either.ofRight(TvError.builder()
                            .withMessage("updateHomeContents code=" + listResponse.code())
                            .build());
                }
                // Exactly one failure report is sent per non-2xx response, after its result is
                // set.
                analytics.report(trackerBuilder.withFailure().build());
            }
        } catch (IOException exception) {
            // Network failure: reported with the exception and turned into an error result, so
            // result is non-null below.
            analytics.report(trackerBuilder.setError(exception).withFailure().build());
            result = Either.ofRight(TvError.builder()
                    .withMessage("updateHomeContents exception")
                    .withCause(exception)
                    .build());
        }

        // Posts only when the result differs from the current value according to Either.equals.
        if (!result.equals(homeLiveData.getValue())) {
            homeLiveData.postValue(result);
        }
    }
}
