package app.remote;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import app.info2.ApplicationInfoProvider;
import app.info2.DeviceInfoProvider;

import com.dalrera.android.services.core.internal.data.use.UseAppRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.Callable;

/**
 * This helper class is a task in charge of preparing a use app action request using provided device and app datas.
 */
public class UseAppCallable implements Callable<UseAppRequest> {

    private final static Logger log = LoggerFactory.getLogger(UseAppCallable.class);

    @NonNull
    private final DeviceInfoProvider deviceProvider;
    @NonNull
    private final ApplicationInfoProvider applicationInfoProvider;

    /**
     * Holds the two providers used to build a use app request when the task runs.
     */
    public UseAppCallable(@NonNull DeviceInfoProvider deviceProvider, @NonNull ApplicationInfoProvider applicationInfoProvider) {
        this.deviceProvider = deviceProvider;
        this.applicationInfoProvider = applicationInfoProvider;
    }

    @Override
    @WorkerThread
    public UseAppRequest call() {
        // Runs on whichever executor the enclosing FutureTask is given.
        return buildUseAppRequest(deviceProvider, applicationInfoProvider);
    }

    /**
     * Create an use app request with provided device and app informations
     *
     * @param deviceProvider {@link DeviceInfoProvider} instance use to get device information
     * @param applicationInfoProvider {@link ApplicationInfoProvider} instance use to get application information
     */
    @WorkerThread
    @NonNull
    private static UseAppRequest buildUseAppRequest(@NonNull DeviceInfoProvider deviceProvider, @NonNull ApplicationInfoProvider applicationInfoProvider) {
        // Uses the device summary, not the full device info used by the update request, plus the
        // default application info.
        return new UseAppRequest(deviceProvider.createBaseDevice(), applicationInfoProvider.buildApplication());
    }
}
