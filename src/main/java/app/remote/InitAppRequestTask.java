package app.remote;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import app.cache.CacheConfig;
import app.core.services.info.ApplicationInfoProvider;
import app.core.services.info.DeviceInfoProvider;
import app.core.services.info.NetworkInfoProvider;
import app.core.services.info.OsInfoProvider;
import app.util.format.DateFormatter;

import com.dalrera.android.services.core.internal.data.init.InitAppRequest;

import h.b.c_2;
import h.b.d_2;

import java.util.concurrent.Callable;

/**
 * Callable used to request provided data to be populated into a client request configuration
 * This action must performed from a background thread.
 */
class InitAppRequestTask implements Callable<InitAppRequest> {

    private static final c_2 log = d_2.a(InitAppRequestTask.class);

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
        client.setDevice(deviceInfoProvider.getDevice());
        client.setOs(new OsInfoProvider(appContext.context).getOs());
        // The init request asks for the application data with true, while the report usage request
        // uses false.
        client.setApplication(applicationInfoProvider.getApplication(true));
        client.setNetwork(new NetworkInfoProvider(appContext.context).getNetwork());
        // The timestamp is taken when the request is built, not when it is sent, so any queue
        // delay before the network task is not included.
        client.setTs(DateFormatter.formatTimestamp(System.currentTimeMillis()));

        return client;
    }

    @Override
    @WorkerThread
    public InitAppRequest call() {
        return buildInitRequest(appContext, deviceInfo, applicationInfo);
    }
}
