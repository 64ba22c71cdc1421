/*
 * UpdateAppCallable builds an UpdateAppRequest when run as a Callable, combining device, OS,
 * application and network descriptions with the current timestamp. The stored request
 * configuration decides whether the application part includes push data and whether pending
 * identities are attached. When no configuration is stored, a default RequestConfiguration is
 * used. Everything runs blocking database and provider calls on the calling worker thread.
 */
package app.remote;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import app.cache.CacheConfig;
import app.cache.service.IdentitySource;
import app.core.SunDatabaseHolder;
import app.info2.ApplicationInfoProvider;
import app.info2.DeviceInfoProvider;
import app.info2.NetworkInfoProvider;
import app.info2.OsInfoProvider;
import app.util.format.DateFormatter;

import com.dalrera.android.services.common.api.data.Identity;
import com.dalrera.android.services.core.internal.data.Identities;
import com.dalrera.android.services.core.internal.data.RequestConfiguration;
import com.dalrera.android.services.core.internal.data.WsIdentity;
import com.dalrera.android.services.core.internal.data.update.UpdateAppRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * This helper class is a task in charge of preparing a update app action request using provided device and app datas.
 */
class UpdateAppCallable implements Callable<UpdateAppRequest> {

    private final static Logger log = LoggerFactory.getLogger(UpdateAppCallable.class);

    private final CacheConfig config;
    private final SunDatabaseHolder configManager;
    @NonNull
    private final DeviceInfoProvider deviceProvider;
    @NonNull
    private final ApplicationInfoProvider applicationInfoProvider;
    @NonNull
    private final IdentitySource identityStore;

    UpdateAppCallable(@NonNull CacheConfig config,
                      @NonNull SunDatabaseHolder configManager,
                      @NonNull DeviceInfoProvider deviceProvider,
                      @NonNull IdentitySource identityStore,
                      @NonNull ApplicationInfoProvider applicationInfoProvider) {
        this.config = config;
        this.configManager = configManager;
        this.deviceProvider = deviceProvider;
        this.identityStore = identityStore;
        this.applicationInfoProvider = applicationInfoProvider;
    }

    @Override
    @WorkerThread
    public UpdateAppRequest call() {
        return buildRequest();
    }

    /**
     * Create an update app request with provided device and app informations
     *
     * @return Update app request ready to be sent
     */
    @WorkerThread
    @NonNull
    private UpdateAppRequest buildRequest() {
        UpdateAppRequest request = new UpdateAppRequest();

        // A missing stored configuration is replaced by a default instance, so the flags below
        // take that instance's defaults instead of failing on null.
        RequestConfiguration ssConfig = configManager.getDatabase().getRequestConfigurationDao().findRequestConfiguration();
        if (ssConfig == null) {
            ssConfig = new RequestConfiguration();
        }

        request.setDevice(deviceProvider.buildDevice());
        request.setOs(new OsInfoProvider(config.context).buildOs());

        // When push updates are requested, the push-aware application description replaces the
        // plain one.
        if (ssConfig.updatePushConfiguration) {
            request.setApplication(applicationInfoProvider.buildApplicationWithPush(false));
        } else {
            request.setApplication(applicationInfoProvider.buildApplication());
        }

        request.setNetwork(new NetworkInfoProvider(config.context).buildNetwork());

        // Identities are included only when requested. Each pending Identity is wrapped one-to-one
        // in a WsIdentity, so an empty pending list yields an empty identities block, not a
        // missing one.
        if (ssConfig.updateIdentities) {
            Identities identities = new Identities();
            List<Identity> identityList = identityStore.getPendingIdentities();
            List<WsIdentity> wsIdentities = new ArrayList<>();
            for (Identity i : identityList) {
                wsIdentities.add(new WsIdentity(i));
            }
            identities.setApplicationIdentities(wsIdentities);
            request.setIdentities(identities);
        }

        // The timestamp is taken at build time, after the other parts are gathered, and formatted
        // by DateFormatter.
        request.setTs(DateFormatter.formatTimestamp(System.currentTimeMillis()));

        return request;
    }
}
