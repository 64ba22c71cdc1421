/*
 * Builds the payload for the init service call: a Callable that fills a new InitAppRequest with
 * device, OS, application and network descriptions plus the current timestamp. The device and
 * application providers are passed in. The OS and network providers are created fresh from the
 * cached Android context on each build. RemoteSyncService wraps it in a FutureTask, runs it either
 * on the disk executor or directly on the calling thread, and hands the result to InitAppTask.
 */
package app.remote;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import app.cache.CacheConfig;
import app.info2.ApplicationInfoProvider;
import app.info2.DeviceInfoProvider;
import app.info2.NetworkInfoProvider;
import app.info2.OsInfoProvider;
import app.util.format.DateFormatter;

import com.dalrera.android.services.core.internal.data.init.InitAppRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.Callable;

/**
 * Callable used to request provided data to be populated into a client request configuration
 * This action must performed from a background thread.
 */
class InitAppRequestTask implements Callable<InitAppRequest> {

    private static final Logger log = LoggerFactory.getLogger(InitAppRequestTask.class);

    /**
     * Supplies the Android context that buildInitRequest uses to create the OS and network
     * providers each time it runs.
     */
    private final CacheConfig appContext;

    @NonNull
    private DeviceInfoProvider deviceInfo;

    @NonNull
    private ApplicationInfoProvider applicationInfo;

    InitAppRequestTask(@NonNull CacheConfig appContext,
                       @NonNull DeviceInfoProvider deviceInfoProvider,
                       @NonNull ApplicationInfoProvider applicationInfoProvider) {
        this.appContext = appContext;
        this.deviceInfo = deviceInfoProvider;
        this.applicationInfo = applicationInfoProvider;
    }

    @NonNull
    @WorkerThread
    private static InitAppRequest buildInitRequest(@NonNull CacheConfig appContext,
                                                   @NonNull DeviceInfoProvider deviceInfoProvider,
                                                   @NonNull ApplicationInfoProvider applicationInfoProvider) {

        InitAppRequest client = new InitAppRequest();
        client.setDevice(deviceInfoProvider.buildDevice());
        client.setOs(new OsInfoProvider(appContext.context).buildOs());
        // Passes true for the push flag, while ReportUsageRequestTask passes false for its own
        // request.
        client.setApplication(applicationInfoProvider.buildApplicationWithPush(true));
        client.setNetwork(new NetworkInfoProvider(appContext.context).buildNetwork());
        // Stamped when the request is built, not when it is sent, so a request that waits on the
        // network executor keeps its build time.
        client.setTs(DateFormatter.formatTimestamp(System.currentTimeMillis()));

        return client;
    }

    @Override
    @WorkerThread
    public InitAppRequest call() {
        return buildInitRequest(appContext, deviceInfo, applicationInfo);
    }
}
