/*
 * Fetches the sport discover list from the remote service, maps it to Discover items and publishes
 * either the list or a TvError through one shared LiveData. observeDiscover queues updateDiscover
 * on the network executor and returns that LiveData at once. updateDiscover runs the blocking
 * getDiscover2 and posts the outcome only when it differs from the current value. Every request
 * outcome is reported to the event logger, tagged by the server's CDN setting. A profile listener
 * registered at construction calls connect(false) on activation and deactivation, and disconnect
 * posts null to observers.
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
import com.dalrera.android.tv.gaia.v2.ws.sport.discover.DiscoverItem;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.model.sport.discover.Discover;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.ProfileProvider.Profile;
import com.dalrera.android.tv.v2.provider.ProfileProvider.ProfileListener;
import com.dalrera.android.tv.v2.provider.mobile.DiscoverProvider;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DiscoverRepository implements DiscoverProvider {
    /**
     * logger
     */
    @SuppressWarnings("unused")
    private static final Logger LOGGER = LoggerFactory.getLogger(DiscoverRepository.class);

    private ExecutorProvider appExecutors;

    /**
     * The ProfileProvider, used both as the source of profile-change events and to build the
     * request headers in getDiscover2.
     */
    private ProfileProvider discoverProvider;

    /**
     * The ApplicationProvider; getDiscover2 passes its application to ResponseMapper when mapping
     * the discover DTOs.
     */
    private ApplicationProvider profileProvider;

    private EventLogger analytics;

    /**
     * Single holder returned to every observer: left is the mapped list, right is a TvError, and
     * null after disconnect.
     */
    private MutableLiveData<Either<List<Discover>, TvError>> discoverLiveData = new MutableLiveData<>();

    private GaiaApiClient gaiaServices;

    public DiscoverRepository(ExecutorProvider appExecutors, GaiaApiClient gaiaServices, ProfileProvider discoverProvider, ApplicationProvider profileProvider, EventLogger analytics) {
        this.appExecutors = appExecutors;
        this.discoverProvider = discoverProvider;
        this.profileProvider = profileProvider;
        this.analytics = analytics;
        this.gaiaServices = gaiaServices;

        // Field initializers run before the constructor body, so discoverListener is already
        // assigned when it is registered here.
        discoverProvider.addListener(discoverListener);
    }

    private ProfileListener discoverListener = new ProfileListener() {
        /**
         * Called when the profile state changed
         *
         * @param state   the profile new state
         * @param profile Concerned profile
         */
        @MainThread
        @Override
        public void onProfileChanged(int state, Profile profile) {
            // ACTIVATING and DESACTIVATING both trigger connect(false); any other state is ignored.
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

    /**
     * Must run off the main thread because getDiscover2 blocks on the network, which is why the
     * value is published with postValue.
     */
    @WorkerThread
    private void updateDiscover() {

        Either<List<Discover>, TvError> discoverListEither = getDiscover2();

        // Compares against the current value with Either.equals, so a result equal to the last one
        // does not notify observers again; when the value is null (first load or after
        // disconnect), any result is posted.
        if (!discoverListEither.equals(discoverLiveData.getValue())) {
            discoverLiveData.postValue(discoverListEither);
        }
    }

    @Override
    public void connect() {
    }

    @Override
    public void connect(boolean force) {
    }

    @Override
    public void disconnect() {
        // postValue lets this be called from any thread; observers then receive null and must
        // handle it.
        discoverLiveData.postValue(null);
    }

    @NonNull
    @UiThread
    @Override
    public LiveData<Either<List<Discover>, TvError>> observeDiscover() {

        // Each call queues a fresh fetch but returns the same LiveData, so an existing observer
        // sees the previous value first and the new one only if it differs.
        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                updateDiscover();
            }
        });

        return discoverLiveData;
    }

    @NonNull
    @WorkerThread
    @Override
    public Either<List<Discover>, TvError> getDiscover2() {
        // init
        String tag = gaiaServices.getServerConfig().isCdnEnabled() ? "cdn" : "gaia";
        // The tag is "cdn" when the server config enables the CDN, otherwise "gaia"; the request
        // id is fixed.
        RequestResult.Builder trackerBuilder = RequestResult.builder()
                .setTag(tag)
                .setRequestId("discover_v2");

        // Only the basic header set is built here, from the ProfileProvider.
        Call<List<DiscoverItem>> call = gaiaServices.getSportDiscoverApiWebService()
                .getDiscover(RequestHeaders.getBasicHeaders(discoverProvider));

        // call
        try {
            // Blocks the calling thread; a network failure throws IOException and is handled by
            // the outer catch.
            Response<List<DiscoverItem>> listResponse = call.execute();

            // The attempt is recorded as the HTTP status, for example 200 or 503.
            trackerBuilder.setAttempt(listResponse.code());

            if (listResponse.isSuccessful()) {
                // Success is reported before the body is checked, so a 2xx with a null body counts
                // as a success in analytics while the caller still receives an error.
                analytics.report(trackerBuilder.withSuccess().build());
                List<DiscoverItem> discoverListDto = listResponse.body();
                if (discoverListDto != null) {
                    List<Discover> discoverList = ResponseMapper.toDiscoverList(profileProvider.getApplication(), discoverListDto);
                    return Either.ofLeft(discoverList);
                } else {
                    return Either.ofRight(TvError.builder()
                            .withMessage("getDiscoverListSync empty")
                            .build());
                }
            } else {
                Either<List<Discover>, TvError> discoverListDtoResult;

                ResponseBody errorBody = listResponse.errorBody();
                trackerBuilder.setAttempt(listResponse.code());

                if (errorBody != null) {
                    try {
                        // The parsed ErrorInfo is attached to the TvError even when it is null;
                        // its internal code is added to the report only when it is non-null.
                        ErrorInfo errorInfo = gaiaServices.getResponseConverter().convert(errorBody);
                        discoverListDtoResult = Either.ofRight(TvError.builder()
                                .withMessage("getDiscoverListSync error")
                                .withData(errorInfo)
                                .build()
                        );
                        if (errorInfo != null) {
                            trackerBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    } catch (IOException exception) {
                        discoverListDtoResult = Either.ofRight(TvError.builder()
                                .withMessage("getDiscoverListSync exception")
                                .withCause(exception)
                                .build());
                        trackerBuilder.setError(exception);
                    }
                } else {
                    // Without an error body, the status is embedded in the message, for example
                    // "getDiscoverListSync code=404".
                    discoverListDtoResult = Either.ofRight(TvError.builder()
                            .withMessage("getDiscoverListSync code=" + listResponse.code())
                            .build());
                }
                // One failure report is sent per non-2xx response, after its result has been
                // chosen.
                analytics.report(trackerBuilder.withFailure().build());
                return discoverListDtoResult;
            }

        } catch (IOException exception) {
            // Network failures are reported with the exception attached and returned as a right
            // value, so this method does not throw IOException.
            analytics.report(trackerBuilder.withFailure().setError(exception).build());
            return Either.ofRight(TvError.builder()
                    .withMessage("getDiscoverListSync exception")
                    .withCause(exception)
                    .build());
        }
    }
}
