/*
 * Sends a prepared UpdateAppRequest to the remote service and stores what comes back. A successful
 * response with a body replaces the stored identities of category 0 and records the mapped
 * WsResult in one transaction. An error response with a body is stored as a failed result for
 * service 1, and a network failure stores an error result. Each path also emits a statistics
 * event. RemoteSyncService.updateApp runs this on the network executor after UpdateAppCallable has
 * built the request.
 */
package app.remote;

import android.content.Context;
import android.support.annotation.NonNull;

import app.core.SunDatabaseHolder;
import app.core.services.R;
import app.core.services.SettingsAccessor;
import app.core.services.ServicesInitializer.SecurityTokenSource;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.core.database.SunDatabase;
import com.dalrera.android.services.core.internal.data.WsResult;
import com.dalrera.android.services.core.internal.data.update.UpdateAppRequest;
import com.dalrera.android.services.core.internal.data.update.UpdateAppResponse;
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

/**
 * Task that performs updateapp to the SUN service
 */
class UpdateAppTask implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(UpdateAppTask.class);

    /**
     * Sent as the value of a type 3 event when the transaction fails and no number applies.
     */
    private static final int UNSET_VALUE = -1;
    /**
     * Sent as the value of a type 3 event when an unexpected Throwable escapes the request.
     */
    private static final int ERROR_INIT = -2;

    private final Context appContext;

    private final UpdateAppRequest client;

    private final SecurityTokenSource credentials;

    private final Retrofit retrofit;

    private final SunDatabaseHolder databaseHolder;

    UpdateAppTask(@NonNull Context appContext,
                  @NonNull Retrofit retrofit,
                  @NonNull SunDatabaseHolder databaseHolder,
                  @NonNull SecurityTokenSource credentials,
                  @NonNull UpdateAppRequest request) {
        this.appContext = appContext;
        this.retrofit = retrofit;
        this.databaseHolder = databaseHolder;
        this.credentials = credentials;
        client = request;
    }

    @Override
    public void run() {

        WsResult result = null;

        final SunDatabase database = databaseHolder.getDatabase();

        try {

            // Uses basic authentication from the API key and secret. execute() blocks the network
            // executor thread until the response arrives.
            final Response<UpdateAppResponse> response = retrofit.create(SunService.class)
                    .fetchUpdateApp(Credentials.basic(credentials.getApiKey(), credentials.getApiSecret()), client)
                    .execute();

            if (response.isSuccessful()) {
                UpdateAppResponse body = response.body();
                if (body != null) {
                    // The delete and the inserts run in one transaction, so a failure in mapping
                    // or inserting rolls back and leaves the previous identities in place.
                    database.beginTransaction();
                    try {
                        // All category 0 identities are removed first, so the response replaces
                        // them rather than being merged with them.
                        database.getDbIdentityDao().deleteIdentitiesByCategory(
                                0
                        );
                        database.getDbIdentityDao().insertIdentities(InitAppMapper.toUpdateDbIdentities(body));
                        database.getRequestConfigurationDao().insertWsResult(InitAppMapper.toUpdateWsResult(body));
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        // quiet is the night...
                        SettingsAccessor.getSettings().onEvent(
                                Event.builder()
                                        .setWsType(appContext.getString(R.string.dalrera_core_tag_updateapp))
                                        .setResult(1)
                                        .setValueType(3, UNSET_VALUE)
                                        .build()
                        );
                    } finally {
                        database.endTransaction();
                    }
                }

                // Sent for every successful HTTP status, even when the body is null or the
                // transaction rolled back.
                SettingsAccessor.getSettings().onEvent(
                        Event.builder()
                                .setWsType(appContext.getString(R.string.dalrera_core_tag_updateapp))
                                .setResult(0)
                                .build()
                );
            } else {
                ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    Converter<ResponseBody, WsResult> converter =
                            retrofit.responseBodyConverter(WsResult.class, new Annotation[0]);
                    // Decoded with Retrofit's Gson converter; a null result becomes an empty
                    // WsResult so it can still be stored.
                    WsResult error = converter.convert(errorBody);

                    if (error == null) {
                        error = new WsResult();
                    }

                    // Stamped as a failed result for service 1. Any stored service 1 result, even
                    // this error, stops RemoteSyncService's config check from starting another
                    // update.
                    error.service = 1;
                    error.isSuccessful = false;
                    database.getRequestConfigurationDao().insertWsResult(error);
                }

                // Sent for every unsuccessful status, carrying the HTTP code, whether or not an
                // error body was stored.
                SettingsAccessor.getSettings().onEvent(
                        Event.builder()
                                .setWsType(appContext.getString(R.string.dalrera_core_tag_updateapp))
                                .setResult(1)
                                .setValueType(0, response.code())
                                .build()
                );
            }
        } catch (IOException e) {
            // Network failures are stored as a failed service 1 result with error type 1.
            result = new WsResult.Builder(1, false)
                    .withErrorType(1)
                    .build();
            database.getRequestConfigurationDao().insertWsResult(result);

            SettingsAccessor.getSettings().onEvent(
                    Event.builder()
                            .setWsType(appContext.getString(R.string.dalrera_core_tag_initapp))
                            .setResult(1)
                            .setSuccess()
                            .setStack(e)
                            .build()
            );
        } catch (Throwable e) {
            // quiet is the night...

            SettingsAccessor.getSettings().onEvent(
                    Event.builder()
                            .setWsType(appContext.getString(R.string.dalrera_core_tag_initapp))
                            .setResult(1)
                            .setValueType(3, ERROR_INIT)
                            .setStack(e)
                            .build()
            );
        }
    }

}
