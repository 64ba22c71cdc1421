/*
 * Loads FAQ entries from the sport settings service and publishes them, or a TvError, through one
 * shared LiveData. observeFaq queues updateFaqItems on the network executor and returns the
 * LiveData immediately. updateFaqItems is synchronized and performs a blocking request. It turns
 * each returned settings item into a FaqItem from its title and text, reports the outcome to the
 * event logger and posts the result only when it differs from the current value. connect and
 * disconnect both post null.
 */
package app.category.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import api.model.ErrorInfo;
import api.model.RequestHeaders;

import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;

import com.dalrera.android.services.common.api.data.Either;
import com.dalrera.android.tv.gaia.v2.ws.sport.settings.SettingsItem;
import com.dalrera.android.tv.gaia.v2.ws.sport.settings.SportSettings;
import com.dalrera.android.tv.v2.model.TvError;
import com.dalrera.android.tv.v2.model.device.DeviceType;
import com.dalrera.android.tv.v2.model.report.RequestResult;
import com.dalrera.android.tv.v2.model.sport.settings.FaqItem;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.mobile.FaqProvider;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FaqRepository implements FaqProvider {

    /**
     * logger
     */
    @SuppressWarnings("unused")
    private static final Logger LOGGER = LoggerFactory.getLogger(FaqRepository.class);

    private ExecutorProvider appExecutors;
    /**
     * The ProfileProvider, used here only to build request headers.
     */
    private ProfileProvider discoverProvider;

    private EventLogger analytics;

    /**
     * Shared with every observer: left holds the FAQ list, right a TvError, and null after connect
     * or disconnect.
     */
    private MutableLiveData<Either<List<FaqItem>, TvError>> faqLiveData = new MutableLiveData<>();

    private GaiaApiClient gaiaServices;

    public FaqRepository(ExecutorProvider appExecutors, GaiaApiClient gaiaServices, ProfileProvider discoverProvider, ApplicationProvider profileProvider, EventLogger analytics) {
        this.appExecutors = appExecutors;
        this.gaiaServices = gaiaServices;
        this.discoverProvider = discoverProvider;
        this.analytics = analytics;
    }

    /**
     * Synchronized because each observeFaq call queues its own task; the lock makes concurrent
     * fetches run one at a time, so each final compare-and-post sees the last posted value.
     */
    @WorkerThread
    private synchronized void updateFaqItems() {
        // init
        List<FaqItem> faqItems = null;

        // Uses the settings-specific CDN flag, so the tag can differ from the one chosen in
        // DiscoverRepository.
        String tag = gaiaServices.getServerConfig().isCdnSettingsEnabled() ? "cdn" : "gaia";
        RequestResult.Builder trackerBuilder = RequestResult.builder()
                .setTag(tag)
                .setRequestId("settings_faq_v2");

        // The fixed key selects the FAQ text structure from the settings endpoint, sent with the
        // full header set from getHeaders.
        Call<SportSettings> call = gaiaServices.getSportSettingsApiWebService()
                .getSettings("TextStructure::SETTINGS_FAQ_STRUCTURE", RequestHeaders.getHeaders(discoverProvider));

        // Every path below assigns result, including each failure branch and the IOException
        // catch, so it is non-null at the final comparison.
        Either<List<FaqItem>, TvError> result = null;
        try {
            Response<SportSettings> listResponse = call.execute();

            trackerBuilder.setAttempt(listResponse.code());

            if (listResponse.isSuccessful()) {
                SportSettings sportSettings = listResponse.body();
                analytics.report(trackerBuilder.withSuccess().build());

                // A 2xx with a null body, or with a null or empty item list, yields an empty list
                // rather than an error, for example Either.ofLeft of a list with zero entries.
                faqItems = new ArrayList<>();
                if (sportSettings != null) {
                    List<SettingsItem> items = sportSettings.getBody();
                    if (items != null && items.size() > 0) {
                        for (SettingsItem item : items) {
                            // One FaqItem per settings item, in the order the server returned
                            // them.
                            FaqItem faqItem = new FaqItem(item.getTitle(), item.getText());
                            faqItems.add(faqItem);
                        }
                    }
                }

                result = Either.ofLeft(faqItems);
            } else {
                ResponseBody errorBody = listResponse.errorBody();
                trackerBuilder.setAttempt(listResponse.code());

                if (errorBody != null) {
                    try {
                        // A failure to parse the error body is caught below and recorded as an
                        // exception result instead of an error result.
                        ErrorInfo errorInfo = gaiaServices.getResponseConverter().convert(errorBody);
                        if (errorInfo != null) {
                            trackerBuilder.setMessage(errorInfo.getInternalCode());
                        }
                        result = Either.ofRight(TvError.builder()
                                .withMessage("updateFaqItems error")
                                .withData(errorInfo)
                                .build()
                        );
                    } catch (IOException exception) {
                        trackerBuilder.setError(exception);
                        result = Either.ofRight(TvError.builder()
                                .withMessage("updateFaqItems exception")
                                .withCause(exception)
                                .build());
                    }
                } else {
                    // With no error body, only the status is kept, for example "updateFaqItems
                    // code=500".
                    result = Either.ofRight(TvError.builder()
                            .withMessage("updateFaqItems code=" + listResponse.code())
                            .build());
                }
                analytics.report(trackerBuilder.withFailure().build());
            }
        } catch (IOException exception) {
            analytics.report(trackerBuilder.setError(exception).withFailure().build());
            result = Either.ofRight(TvError.builder()
                    .withMessage("updateFaqItems exception")
                    .withCause(exception)
                    .build());
        }

        // Because connect and disconnect post null, the first fetch after either one always posts
        // its result.
        if (!result.equals(faqLiveData.getValue())) {
            faqLiveData.postValue(result);
        }
    }

    @Override
    public void connect() {
        // connect and disconnect both clear the observed value to null.
        faqLiveData.postValue(null);
    }

    @Override
    public void connect(boolean force) {
    }

    @Override
    public void disconnect() {
        faqLiveData.postValue(null);
    }

    @NonNull
    @Override
    public LiveData<Either<List<FaqItem>, TvError>> observeFaq(@NonNull DeviceType deviceType) {

        // Returns at once; the fetch result reaches observers later through postValue.
        appExecutors.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                updateFaqItems();
            }
        });

        return faqLiveData;
    }
}
