/*
 * Sends a prepared ReportUsageRequest to the remote service and records the outcome as a WsResult
 * in the database. On a successful response with a body, the mapped result is stored and the
 * reported sessions and tags are deleted inside one transaction. On an error response, the decoded
 * error body is stored; on a network failure, an error result is stored. Statistics events are
 * emitted for the outcomes, and RemoteSyncService.reportUsage runs this synchronously and returns
 * its result.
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
import com.dalrera.android.services.core.internal.data.Session;
import com.dalrera.android.services.core.internal.data.WsResult;
import com.dalrera.android.services.core.internal.data.report.ReportUsageRequest;
import com.dalrera.android.services.core.internal.data.report.ReportUsageResponse;
import com.dalrera.android.services.core.remote.api.SunService;

import okhttp3.ResponseBody;
import okhttp3.Credentials;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Task that performs a reportusage to the SUN service
 */
class ReportUsageTask implements Callable<WsResult> {

    private static final Logger log = LoggerFactory.getLogger(ReportUsageTask.class);

    /**
     * Sent as the value of a type 3 event when the transaction fails and no number applies.
     */
    private static final int UNSET_VALUE = -1;

    private final Context appContext;

    private final ReportUsageRequest request;

    private final SecurityTokenSource credentials;

    private final Retrofit retrofit;

    private final SunDatabaseHolder databaseHolder;

    ReportUsageTask(@NonNull Context appContext,
                    @NonNull Retrofit retrofit,
                    @NonNull SunDatabaseHolder databaseHolder,
                    @NonNull SecurityTokenSource credentials,
                    @NonNull ReportUsageRequest request) {
        this.appContext = appContext;
        this.retrofit = retrofit;
        this.databaseHolder = databaseHolder;
        this.credentials = credentials;
        this.request = request;
    }

    @Override
    public WsResult call() {

        WsResult result = null;

        final SunDatabase database = databaseHolder.getDatabase();

        try {

            // Credentials go out as HTTP basic authentication built from the API key and secret.
            // execute() blocks, so this must run off the main thread.
            Response<ReportUsageResponse> response = retrofit.create(SunService.class)
                    .fetchReportUsage(Credentials.basic(credentials.getApiKey(), credentials.getApiSecret()), request)
                    .execute();

            if (response.isSuccessful()) {
                ReportUsageResponse body = response.body();
                if (body != null) {
                    // The result insert and the deletions share one transaction, so they are
                    // committed together or not at all. endTransaction in finally rolls back
                    // unless setTransactionSuccessful was reached.
                    database.beginTransaction();
                    try {
                        result = InitAppMapper.toReportUsageWsResult(body);
                        database.getRequestConfigurationDao().insertWsResult(result);

                        final List<Session> sessions = request.getSessions();
                        if (sessions != null && !sessions.isEmpty()) {
                            // The dbId of the last session in the request is passed as the bound
                            // to both delete calls.
                            final long lastSessionCreation = sessions.get(sessions.size() - 1).dbId;

                            database.getTagDao().deleteSessionsUpTo(lastSessionCreation);
                            database.getTagDao().deleteTagsUpTo(lastSessionCreation);
                        }

                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        // quiet is the night...
                        SettingsAccessor.getSettings().onEvent(
                                Event.builder()
                                        .setWsType(appContext.getString(R.string.dalrera_core_tag_reportusage))
                                        .setResult(1)
                                        .setValueType(3, UNSET_VALUE)
                                        .build()
                        );
                    } finally {
                        database.endTransaction();
                    }
                }

                // Sent for every successful HTTP status, including when the body is null or the
                // transaction rolled back.
                SettingsAccessor.getSettings().onEvent(
                        Event.builder()
                                .setWsType(appContext.getString(R.string.dalrera_core_tag_reportusage))
                                .setResult(0)
                                .build()
                );
            } else {
                ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    // The error body is decoded into a WsResult with Retrofit's Gson converter; if
                    // it decodes to null, an empty one is used instead.
                    Converter<ResponseBody, WsResult> converter =
                            retrofit.responseBodyConverter(WsResult.class, new Annotation[0]);
                    WsResult error = converter.convert(errorBody);

                    if (error == null) {
                        error = new WsResult();
                    }

                    // Stamped as a failure for service 2 before storing, so
                    // RemoteSyncService.reportUsage can fall back to it through
                    // findLatestWsResult(2).
                    error.service = 2;
                    error.isSuccessful = false;
                    database.getRequestConfigurationDao().insertWsResult(error);

                    result = error;
                } else {

                    // Without an error body nothing is stored; only the HTTP code is reported, and
                    // result stays null.
                    SettingsAccessor.getSettings().onEvent(
                            Event.builder()
                                    .setWsType(appContext.getString(R.string.dalrera_core_tag_reportusage))
                                    .setResult(1)
                                    .setValueType(0, response.code())
                                    .build()
                    );
                }
            }
        } catch (IOException e) {
            // Network failures are stored as service REPORT_USAGE with error type 1, so a later
            // getResult(REPORT_USAGE) reflects the failed attempt.
            result = new WsResult.Builder(WsResult.REPORT_USAGE, false)
                    .withErrorType(1)
                    .build();
            database.getRequestConfigurationDao().insertWsResult(result);

            SettingsAccessor.getSettings().onEvent(
                    Event.builder()
                            .setWsType(appContext.getString(R.string.dalrera_core_tag_reportusage))
                            .setResult(1)
                            .setSuccess()
                            .setStack(e)
                            .build()
            );
        }

        // Covers the paths that leave result unset, such as a null body or an error response
        // without a body. This fallback with error type 2 is returned but not stored.
        if (result == null) {
            result = new WsResult.Builder(WsResult.REPORT_USAGE, false)
                    .withErrorType(2)
                    .build();
        }

        return result;
    }
}
