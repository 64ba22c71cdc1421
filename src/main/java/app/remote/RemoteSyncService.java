/*
 * Drives the remote service calls and stores their outcomes in the database held by
 * SunDatabaseHolder. Each call has two stages: a request Callable assembles the payload, then a
 * task sends it through the Retrofit instance built in the constructor. The asynchronous paths
 * (initApp, updateApp, scheduleConfigCheck) build on the disk executor and send on the network
 * executor. initAppNow and reportUsage run both stages on the calling thread and then read back a
 * result. onStart and onStop set flags in the stored RequestConfiguration before triggering an
 * update.
 */
package app.remote;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import app.cache.CacheConfig;
import app.cache.service.IdentitySource;
import app.core.PushRepository;
import app.core.SunDatabaseHolder;
import app.core.services.ServicesInitializer.SecurityTokenSource;
import app.info2.ApplicationInfoProvider;
import app.info2.DeviceInfoProvider;
import app.util.format.TokenKeys;

import com.dalrera.android.services.common.api.data.LongPair;
import com.dalrera.android.services.core.database.BundleTypeAdapterFactory;
import com.dalrera.android.services.core.internal.data.RequestConfiguration;
import com.dalrera.android.services.core.internal.data.Tag;
import com.dalrera.android.services.core.internal.data.WsResult;
import com.dalrera.android.services.core.internal.data.init.InitAppRequest;
import com.dalrera.android.services.core.internal.data.report.ReportUsageRequest;
import com.dalrera.android.services.core.internal.data.update.UpdateAppRequest;
import com.dalrera.android.services.core.remote.api.ServiceCallbacks;
import com.dalrera.android.services.core.remote.gson.TagSerializer;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.reflect.Type;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Service that performs Rest requests to the remote service
 * The data retrieved is stored in the given database.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RemoteSyncService implements ServiceCallbacks {

    private static final Logger log = LoggerFactory.getLogger(RemoteSyncService.class);

    @NonNull
    private final MutableLiveData<LongPair> statusData = new MutableLiveData<>();

    @NonNull
    private final Retrofit retrofit;

    @NonNull
    private final SecurityTokenSource credentials;

    @NonNull
    private final SunDatabaseHolder dbHolder;

    @NonNull
    private final CacheConfig appContext;

    @NonNull
    private final DeviceInfoProvider deviceInfo;

    @NonNull
    private final ApplicationInfoProvider applicationInfo;

    @NonNull
    private final IdentitySource appPreferences;

    @NonNull
    private final PushRepository settings;


    /**
     * Stores the collaborators and builds the Retrofit client. Gson serializes nulls and registers
     * the bundle adapter factory and a Tag serializer. The base URL is appContext.name unless that
     * is empty, in which case TokenKeys.getKeyForMode(0) supplies it. A null httpClientBuilder
     * means a default OkHttpClient.Builder is used.
     */
    public RemoteSyncService(@NonNull CacheConfig appContext,
                             @NonNull SunDatabaseHolder sunDatabaseHolder,
                             @NonNull SecurityTokenSource credentials,
                             @Nullable OkHttpClient.Builder httpClientBuilder,
                             @NonNull DeviceInfoProvider deviceInfoProvider,
                             @NonNull ApplicationInfoProvider applicationInfoProvider,
                             @NonNull IdentitySource appPreferences,
                             @NonNull PushRepository repository) {
        this.appContext = appContext;
        this.dbHolder = sunDatabaseHolder;
        this.credentials = credentials;
        this.deviceInfo = deviceInfoProvider;
        this.applicationInfo = applicationInfoProvider;
        this.appPreferences = appPreferences;
        this.settings = repository;

        // prepare api
        retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(new com.google.gson.GsonBuilder()
                        .serializeNulls()
                        .registerTypeAdapterFactory(new BundleTypeAdapterFactory())
                        .registerTypeAdapter((Type) Tag.class, (Object) new TagSerializer())
                        .create()))
                .baseUrl(appContext.name.isEmpty() ? TokenKeys.getKeyForMode(0) : appContext.name)
                .client((httpClientBuilder == null ? new OkHttpClient.Builder() : httpClientBuilder).build())
                .build();
    }

    /**
     * @return the live data of the service status.
     */
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @UiThread
    public LiveData<LongPair> getStatusData() {
        // Returned as read-only LiveData; the mutable instance stays with this class and the
        // InitAppTask instances it is passed to.
        return statusData;
    }

    /**
     * Starts an update from a background executor when no update result is stored.
     */
    @MainThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void scheduleConfigCheck() {
        // The check reads the database, so it runs on the disk executor rather than on the main
        // thread.
        appContext.executors.getDiskExecutor().execute(new InitCheckRunnable());
    }

    /**
     * Clears the status data.
     */
    @MainThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void clearStatus() {
        // postValue delivers the null to observers on the main thread, so this call does not
        // depend on the caller's thread.
        statusData.postValue(null);
    }

    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    private RequestConfiguration loadRequestConfiguration() {
        // Reads the stored configuration. When none exists, a default instance is returned without
        // being saved, so callers that change it must insert it themselves.
        RequestConfiguration c = dbHolder.getDatabase().getRequestConfigurationDao().findRequestConfiguration();
        if (c == null) {
            c = new RequestConfiguration();
        }
        return c;
    }

    /**
     * Flags the identities for update, then starts an update.
     */
    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public void onStart() {

        final RequestConfiguration c = loadRequestConfiguration();

        // Writes only when the flag changes, which avoids a database write when it is already set;
        // an update starts either way.
        if (!c.updateIdentities) {
            c.updateIdentities = true;
            dbHolder.getDatabase().getRequestConfigurationDao().insertRequestConfiguration(c);
        }

        updateApp();
    }

    /**
     * Flags the push configuration for update, then starts an update.
     */
    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public void onStop() {
        final RequestConfiguration c = loadRequestConfiguration();

        // Same pattern as onStart, but for the push configuration flag.
        if (!c.updatePushConfiguration) {
            c.updatePushConfiguration = true;
            dbHolder.getDatabase().getRequestConfigurationDao().insertRequestConfiguration(c);
        }

        updateApp();
    }

    /**
     * Executes the init service action.
     */
    @MainThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void initApp() {

        // The FutureTask runs InitAppRequestTask on the disk executor. done() is invoked after the
        // callable finishes and forwards the built request to the network executor.
        FutureTask<InitAppRequest> task =
                new FutureTask<InitAppRequest>(
                        new InitAppRequestTask(
                                appContext,
                                deviceInfo,
                                applicationInfo
                        )
                ) {
                    @Override
                    @WorkerThread
                    protected void done() {

                        // get() does not block here because done() runs after completion. If
                        // building the request threw, get() throws an ExecutionException, the
                        // catch swallows it and no network call is made.
                        try {
                            final InitAppTask t = new InitAppTask(
                                    appContext.context,
                                    retrofit,
                                    dbHolder,
                                    settings,
                                    credentials,
                                    statusData,
                                    get());
                            appContext.executors.getNetworkExecutor().execute(t);
                        } catch (Exception e) {
                            // quiet is the night...
                        }
                    }
                };

        // Only the build is submitted here; the send is chained from done().
        appContext.executors.getDiskExecutor().execute(task);
    }

    /**
     * Executes a blocking init service request.
     * @return the stored result of the init request
     */
    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public WsResult initAppNow() {
        // Both stages run on the caller's thread. FutureTask.run() executes the callable in place,
        // so the following get() returns at once.
        final FutureTask<InitAppRequest> task =
                new FutureTask<>(
                        new InitAppRequestTask(
                                appContext,
                                deviceInfo,
                                applicationInfo
                        )
                );
        task.run();

        try {
            InitAppRequest r = task.get();
            final Runnable t = new InitAppTask(
                    appContext.context,
                    retrofit,
                    dbHolder,
                    settings,
                    credentials,
                    statusData,
                    r
            );
            // InitAppTask is run directly rather than through the network executor, so this method
            // blocks until the request completes.
            t.run();
        } catch (Exception e) {
            // quiet is the night...
        }

        // Returns whatever result is stored for service 0, whether or not this attempt succeeded,
        // so it can be an older result, or null if none was ever stored.
        return dbHolder.getDatabase().getRequestConfigurationDao().findLatestWsResult(0);
    }

    /**
     * @return the result of the report usage request
     */
    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @WorkerThread
    public WsResult reportUsage() {
        // Builds the request from stored sessions and sends it, both synchronously on the calling
        // thread.
        final FutureTask<ReportUsageRequest> task =
                new FutureTask<>(
                        new ReportUsageRequestTask(
                                appContext,
                                dbHolder,
                                deviceInfo,
                                applicationInfo
                        ));
        task.run();

        try {

            ReportUsageRequest r = task.get();
            final Callable<WsResult> t = new ReportUsageTask(
                    appContext.context,
                    retrofit,
                    dbHolder,
                    credentials,
                    r
            );

            // Wrapped in a FutureTask so that any exception from ReportUsageTask surfaces as an
            // ExecutionException from get(), handled by the same catch.
            final FutureTask<WsResult> future = new FutureTask<WsResult>(t);
            future.run();

            return future.get();
        } catch (Exception e) {

            // The callable's exception arrives wrapped in an ExecutionException, hence the check
            // on getCause(). With no sessions, a new successful result for service 2 is returned
            // without being stored, so an empty report counts as success.
            if (e.getCause() instanceof ReportUsageRequestTask.NoSessionsException) {
                return new WsResult.Builder(2, true).build();
            }

            // quiet it the night...
        }

        // Reached only after another failure; falls back to the latest stored result for service
        // 2, which may be null.
        return dbHolder.getDatabase().getRequestConfigurationDao().findLatestWsResult(2);
    }

    /**
     * Builds an UpdateAppRequest on the disk executor and, once it is built, sends it with
     * UpdateAppTask on the network executor. If building fails, nothing is sent.
     */
    @MainThread
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void updateApp() {
        FutureTask<UpdateAppRequest> task = new FutureTask<UpdateAppRequest>(
                new UpdateAppCallable(
                        appContext,
                        dbHolder,
                        deviceInfo,
                        appPreferences,
                        applicationInfo
                )
        ) {
            @Override
            @WorkerThread
            protected void done() {
                // Catches Throwable, not only Exception, so nothing thrown while fetching the
                // built request or submitting the task escapes done().
                try {
                    final UpdateAppTask t = new UpdateAppTask(
                            appContext.context,
                            retrofit,
                            dbHolder,
                            credentials,
                            get());
                    appContext.executors.getNetworkExecutor().execute(t);
                } catch (Throwable e) {
                   // quiet is the night...
                }
            }
        };

        appContext.executors.getDiskExecutor().execute(task);
    }

    /**
     * Runnable starting an update when no result of the update service is stored.
     */
    private class InitCheckRunnable implements Runnable {

        private final Logger log = LoggerFactory.getLogger(InitCheckRunnable.class);

        @Override
        @WorkerThread
        public void run() {
            // Starts an update only when no result for service 1 has ever been stored. Once any
            // result exists, including a stored error, this check does nothing.
            if (dbHolder.getDatabase().getRequestConfigurationDao().findLatestWsResult(1) == null) {
                updateApp();
            }
        }
    }
}
