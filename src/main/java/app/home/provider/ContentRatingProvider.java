/*
 * Rates content through the recommendation web service, and otherwise hands most work to the
 * inherited ReplayProvider. Content observation goes to the inherited getContent, and session
 * refreshes go to onAccessChanged. The details list is always an empty list. setDetails reads the
 * group id and rating on the UI thread, then sends a blocking rate call on the network executor.
 * Every outcome of that call is reported once through the tracker, and failures are also logged as
 * TvError entries through eventLogger.
 */
package app.home.provider;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import api.model.ErrorInfo;
import api.model.RequestHeaders;
import app.cache.executor.ExecutorProvider;
import app.devices.StoreRepository;
import app.gaia.client.GaiaApiClient;
import app.replay.provider.ReplayProvider;
import app.tv.mapper.ContentCache;
import app.tv.mapper.ResponseMapper;
import app.tv.mapping.TvRepository;

import com.dalrera.android.tv.gaia.v2.ws.reco.GaiaV2RecoApiWebService;
import com.dalrera.android.tv.gaia.v2.ws.reco.RecoRating;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.content.Content;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.content.CombinedProvider;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

class ContentRatingProvider extends ReplayProvider implements CombinedProvider {

    private static final Logger LOG = LoggerFactory.getLogger(ContentRatingProvider.class);

    /**
     * Taken from the client once, at construction, and used for every rating request.
     */
    private GaiaV2RecoApiWebService recoApi;

    ContentRatingProvider(TvRepository channelRepository,
                          Application application,
                          ExecutorProvider executors,
                          GaiaApiClient gaiaRecoProvider,
                          ProfileProvider profileProvider,
                          EventLogger tracker,
                          @Nullable IContinueWatchingProvider continueWatchingProvider,
                          ErrorReporter eventLogger,
                          ContentCache contentCache,
                          StoreRepository storeRepository) {
        super(channelRepository, application, executors, gaiaRecoProvider, profileProvider,
                tracker, continueWatchingProvider, eventLogger, contentCache, storeRepository);
        // The same client is also passed to the superclass, so it is shared with the inherited
        // replay logic.
        recoApi = gaiaRecoProvider.getRecoApiWebService();

    }

    @Override
    public LiveData<Content> observeContent(Content content) {
        return getContent(content);
    }

    @Override
    public void onSessionRefresh(boolean userRefresh) {
        onAccessChanged(userRefresh);
    }

    /**
     * Recommendations not implemented.
     *
     * @param content A Content object.
     * @return An empty list.
     */
    @Override
    public @UiThread LiveData<List<Content>> observeDetails(Content content) {
        // A new LiveData is built on each call and given an empty list at once, so observers get a
        // value on their first observation.
        MutableLiveData<List<Content>> liveData = new MutableLiveData<>();
        // setValue must run on the main thread, which is why the method is marked @UiThread.
        liveData.setValue(new ArrayList<Content>());
        return liveData;
    }

    @UiThread
    @Override
    public void setDetails(final Content content, final Content.UserRating rating) {
        // Both values are read on the calling thread and captured as finals, so the runnable does
        // not touch the Content object later.
        final String movieId = content.getGroupId();
        final int ratingValue = ResponseMapper.toRatingValue(rating);

        // Call.execute blocks until the response arrives, so the request runs on the network
        // executor and not on the UI thread.
        executor.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                rateContent(movieId, ratingValue);
            }
        });
    }

    @WorkerThread
    private void rateContent(final String movieId, final int ratingValue) {
        // Collects the tag, request id, HTTP status and outcome; each path below reports it to the
        // tracker exactly once.
        RequestResult.Builder reqBuilder = RequestResult.builder()
                .setTag("gaia")
                .setRequestId("rate_v1");
        Call<Void> call = recoApi.rate(movieId, new RecoRating(ratingValue), RequestHeaders.getHeaders(profileProvider));
        try {
            // A non-2xx status still comes back as a Response; only transport-level failures throw
            // IOException to the outer catch.
            Response<Void> resp = call.execute();
            reqBuilder.setAttempt(resp.code());
            if (resp.isSuccessful()) {
                tracker.report(reqBuilder.withSuccess().build());
            } else {
                ResponseBody errorBody = resp.errorBody();
                reqBuilder.setAttempt(resp.code());
                if (errorBody != null) {
                    try {
                        // The error body is turned into ErrorInfo by the inherited apiProvider's
                        // converter; when it yields null, the error is logged with no data and no
                        // message is set.
                        ErrorInfo errorInfo = apiProvider.getResponseConverter().convert(errorBody);
                        eventLogger.addError(TvError.builder().withMessage("rate(" + movieId + ").onResponse().!isSuccessful()").withData(errorInfo).build());
                        if (errorInfo != null) {
                            reqBuilder.setMessage(errorInfo.getInternalCode());
                        }
                    }
                    catch (IOException e) {
                        eventLogger.addError(TvError.builder().withMessage("rate(" + movieId + ").onResponse().!isSuccessful()").withCause(e).build());
                        // A failed conversion is still reported as a request failure at the end of
                        // this branch, with the exception attached.
                        reqBuilder.setError(e);
                    }
                } else {
                    // With no error body, the status code is the only detail the message can
                    // carry.
                    eventLogger.addError(TvError.builder().withMessage("rate(" + movieId + ").onResponse().!isSuccessful() - Code=" + resp.code()).build());
                }
                tracker.report(reqBuilder.withFailure().build());
            }
        }
        catch (IOException e) {
            // A transport failure has no status code, so the builder is reported without an
            // attempt value.
            eventLogger.addError(TvError.builder().withMessage("rate(" + movieId + ").onFailure()").withCause(e).build());
            tracker.report(reqBuilder.withFailure().setError(e).build());
        }
    }
}
