/*
 * Performs one init-app call to the server and stores its outcome. run() sends the request with
 * basic credentials. On a successful body it replaces the stored responses and configurations
 * inside one transaction, adds a tag and publishes the check time range. On an HTTP error it
 * stores the decoded error result, and on an I/O error it stores a failed result. Every branch
 * reports an Event to the settings listener, and a failed transaction reports a failure event
 * followed by the success event. saveCheckTimeRange reads what the transaction wrote, so it runs
 * after endTransaction.
 */
package app.remote;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.support.annotation.NonNull;

import app.cache.service.TagSource;
import app.core.SunDatabaseHolder;
import app.core.services.R;
import app.core.services.ServicesInitializer;
import app.core.services.SettingsAccessor;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.common.api.data.LongPair;
import com.dalrera.android.services.core.database.InitAppDao;
import com.dalrera.android.services.core.database.SunDatabase;
import com.dalrera.android.services.core.internal.data.ServerResponse;
import com.dalrera.android.services.core.internal.data.WsResult;
import com.dalrera.android.services.core.internal.data.init.InitAppRequest;
import com.dalrera.android.services.core.internal.data.init.InitAppResponse;
import com.dalrera.android.services.core.remote.api.SunService;

import okhttp3.ResponseBody;
import okhttp3.Credentials;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

class InitAppTask implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(InitAppTask.class);

    /**
     * Session key whose stored value is parsed as a decimal long by saveCheckTimeRange.
     */
    private static final String CHECK_TIME_RANGE_KEY = "checkTimeRange";

    /**
     * Error values attached to failure events: -1 when the database transaction fails, -2 for any
     * other unexpected throwable.
     */
    private static final int ERROR_CODE_NONE = -1;
    private static final int ERROR_CODE_UNEXPECTED = -2;

    @NonNull
    private final Retrofit retrofit;
    @NonNull
    private final SunDatabaseHolder databaseProvider;
    @NonNull
    private final TagSource tokenStore;
    @NonNull
    private final InitAppRequest initAppRequest;
    @NonNull
    private final ServicesInitializer.SecurityTokenSource credentials;

    @NonNull
    private final Context context;

    /**
     * Receives the time range from a background thread, so it is updated with postValue, not
     * setValue.
     */
    @NonNull
    private final MutableLiveData<LongPair> timeRangeLiveData;

    InitAppTask(
            @NonNull Context context,
            @NonNull Retrofit retrofit,
            @NonNull SunDatabaseHolder databaseProvider,
            @NonNull TagSource tokenStore,
            @NonNull ServicesInitializer.SecurityTokenSource credentials,
            @NonNull MutableLiveData<LongPair> timeRangeLiveData,
            @NonNull InitAppRequest initAppRequest) {
        this.retrofit = retrofit;
        this.databaseProvider = databaseProvider;
        this.tokenStore = tokenStore;
        this.initAppRequest = initAppRequest;
        this.credentials = credentials;
        this.context = context;
        this.timeRangeLiveData = timeRangeLiveData;
    }

    /**
     * Publishes the stored range together with the device clock offset. Example: stored "3600",
     * deviceTimestamp 1000500 and serverTimestamp 1000000 post (3600, 500). Nothing is posted if
     * either value is missing or the text is not a number.
     */
    public void saveCheckTimeRange() {
        final SunDatabase database = databaseProvider.getDatabase();
        final String smartPuppetTimeRange = database.getSessionDao().getValueByKey(CHECK_TIME_RANGE_KEY);
        final ServerResponse lastServerResponse = database.getSessionDao().getServerResponse();
        if (smartPuppetTimeRange != null && lastServerResponse != null) {
            try {
                LongPair timeRange = new LongPair(Long.parseLong(smartPuppetTimeRange), lastServerResponse.deviceTimestamp - lastServerResponse.serverTimestamp);
                timeRangeLiveData.postValue(timeRange);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void run() {
        Response<InitAppResponse> response;
        final SunDatabase database = databaseProvider.getDatabase();

        try {
            final SunService sunService = retrofit.create(SunService.class);
            // execute() is synchronous and blocks until the reply arrives, so run must be called
            // off the main thread. Credentials.basic builds the Authorization header value from
            // the key and secret.
            response = sunService.fetchInitApp(Credentials.basic(credentials.getApiKey(), credentials.getApiSecret()), initAppRequest).execute();
            if (response.isSuccessful()) {
                final InitAppResponse initAppResponse = response.body();
                if (initAppResponse != null) {
                    // Old rows are deleted and new ones inserted in one transaction. If any step
                    // throws, setTransactionSuccessful is skipped and endTransaction rolls the
                    // whole replacement back, keeping the previous data.
                    database.beginTransaction();
                    try {
                        final InitAppDao sessionDao = database.getSessionDao();
                        sessionDao.deleteResponses();
                        sessionDao.deleteConfigurations();
                        sessionDao.insertResponse(InitAppMapper.toWsInitAppResponse(initAppResponse));
                        // toStatus may return null when the response has no action.
                        sessionDao.insertStatus(InitAppMapper.toStatus(initAppResponse));
                        sessionDao.insertConfigurationEntries(InitAppMapper.toAppConfigurations(initAppResponse));
                        database.getRequestConfigurationDao().insertWsResult(InitAppMapper.toWsResult(initAppResponse));

                        database.setTransactionSuccessful();
                    } catch (Exception ee) {
                        final Event event = Event.builder()
                                .setWsType(context.getString(R.string.dalrera_core_tag_initapp))
                                .setResult(1)
                                .setValueType(3, ERROR_CODE_NONE)
                                .build();
                        SettingsAccessor.getSettings().onEvent(event);
                    } finally {
                        database.endTransaction();
                    }

                    // Runs even after a rolled-back transaction, so saveCheckTimeRange may read
                    // the previous stored values.
                    tokenStore.addTag(null);
                    saveCheckTimeRange();
                }
                // Reported whenever the HTTP call succeeded, including a null body or a failed
                // transaction.
                final Event event = Event.builder()
                        .setWsType(context.getString(R.string.dalrera_core_tag_initapp))
                        .setResult(0)
                        .build();
                SettingsAccessor.getSettings().onEvent(event);
            } else {
                final ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    // The error body is decoded with Retrofit's own WsResult converter; a null
                    // result is replaced by a default WsResult before the service and success
                    // fields are set.
                    final Converter<ResponseBody, WsResult> converter = retrofit.responseBodyConverter(WsResult.class, new Annotation[0]);
                    final WsResult wsResult = converter.convert(errorBody);
                    final WsResult result = wsResult != null ? wsResult : new WsResult();
                    // Service 0 marks the result as init-app, matching InitAppMapper.toWsResult.
                    result.service = 0;
                    result.isSuccessful = false;
                    database.getRequestConfigurationDao().insertWsResult(result);
                }
                // The HTTP status code, such as 503, is attached as the event value.
                final Event event = Event.builder()
                        .setWsType(context.getString(R.string.dalrera_core_tag_initapp))
                        .setResult(1)
                        .setValueType(0, response.code())
                        .build();
                SettingsAccessor.getSettings().onEvent(event);
            }
        } catch (IOException e) {
            // Network failures are recorded as an unsuccessful INIT_APP result with error type 1.
            final WsResult wsResult = new WsResult.Builder(WsResult.INIT_APP, false).withErrorType(1).build();
            database.getRequestConfigurationDao().insertWsResult(wsResult);

            final Event event = Event.builder()
                    .setWsType(context.getString(R.string.dalrera_core_tag_initapp))
                    .setResult(1)
                    .setSuccess().setStack(e)
                    .build();
            SettingsAccessor.getSettings().onEvent(event);
        } catch (Throwable error) {
            final Event event = Event.builder()
                    .setWsType(context.getString(R.string.dalrera_core_tag_initapp))
                    .setResult(1)
                    .setValueType(3, ERROR_CODE_UNEXPECTED)
                    .setStack(error)
                    .build();
            SettingsAccessor.getSettings().onEvent(event);
        }
    }
}
