/*
 * Boots the whole program in onCreate: it loads the environment settings, builds one shared set of
 * executors and one cache configuration named after the back end, then hands them to the service,
 * SDK, selfcare, account and alerting builders in a fixed order before initialize builds the
 * providers. Providers and configurations are afterwards looked up by class through getService and
 * getManager. The enabled flag is the only state of its own and can be read and written from any
 * thread.
 */
package com.welvelia.androidtv.sfrplay;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import account.manager.AccountManager2;
import account.provider.AccountProvider;
import alerting.services.adapter.AlertingAdapterFactory;
import app.alerting.AlertingServices;
import app.cache.CacheConfig;
import app.cache.executor.AppExecutors;
import app.core.services.ServicesInitializer;
import app.hub.HubSelfcare;
import app.net.tls.HttpClientFactory;
import app.ott.sdk.OttSdk;

import c.a.a.c.a.account.AccountDataFactory;
import com.dalrera.android.services.alerting.ui.AlertHandlerUi;
import com.dalrera.android.services.alerting.ui.DalreraAlertingUi;
import com.dalrera.android.tv.v2.provider.Provider;
import com.dalrera.android.tv.v2.provider.ServiceConfig;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.sfrplay.settings.BaseApplication;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import sfr.cas.auth.CasConfig;

/**
 * The application of the Android TV program. It starts the services (remote configuration),
 * then builds the providers of {@link BaseApplication} and hands them out by type.
 */
public class PlayApplication extends BaseApplication {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(PlayApplication.class);

    /**
     * Set once a connected profile is known or a stored profile was chosen at start.
     */
    private volatile boolean enabled = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before any getBaseUrl call below, or the addresses would fall back to the
        // built-in default base.
        EnvironmentConfig.initialize(this);

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A single-thread executor, fixed pools of three and of two threads, and an executor for
        // the main thread; this one instance goes to every builder below.
        AppExecutors executors = new AppExecutors(
                Executors.newSingleThreadExecutor(),
                Executors.newFixedThreadPool(3),
                Executors.newFixedThreadPool(2),
                new Executor() {
                    @Override
                    public void execute(@NonNull Runnable command) {
                        // Posting to the main looper's handler runs each command later on the UI
                        // thread, never inline on the caller's thread.
                        mainHandler.post(command);
                    }
                });

        // The services (remote configuration, events) must run before the providers, which
        // observe the remote configuration.
        CacheConfig settings = CacheConfig.builder()
                .setContext(this)
                .setExecutors(executors)
                .setName(EnvironmentConfig.getBaseUrl() + "sun/")
                .build();
        ServicesInitializer.newBuilder()
                .setSettings(settings)
                .setSecurityToken(new ServicesInitializer.SecurityTokenSource() {
                    // Read on every call rather than copied at build time, so a system property
                    // set after start still takes effect.
                    @NonNull
                    @Override
                    public String getApiKey() {
                        return EnvironmentConfig.getApiKey();
                    }

                    @NonNull
                    @Override
                    public String getApiSecret() {
                        return EnvironmentConfig.getApiSecret();
                    }
                })
                .build();
        // The SDK and the selfcare hub reuse the same settings instance; only the core services
        // below get their own settings, named after a different path.
        OttSdk.builder().setConfig(settings).build();
        HubSelfcare.builder().settings(settings).client(HttpClientFactory.createHttpClient()).build();
        // The CDN configuration (the settings' more info pages) is read below <base>/cdn/.
        core.sfr.CoreServices.builder()
                .withSettings(CacheConfig.builder().setContext(this).setExecutors(executors).setName(EnvironmentConfig.getBaseUrl() + "cdn/").build())
                .withMoreInfo()
                .build();

        // The sign-in steps and the token provider look the account types up here.
        AccountManager2.builder()
                .setSettings(settings)
                .addAccount(getString(R.string.dalrera_account_sfr_type_sfr), AccountDataFactory.createStandardAccount(this, new CasConfig()))
                .addAccount(getString(R.string.dalrera_account_sfr_type_red), AccountDataFactory.createRedAccount(this, new CasConfig()))
                .addAccount(getString(R.string.dalrera_account_sfr_type_rmc_sport), AccountDataFactory.createSportAccount(this, new CasConfig()))
                .addAccount(getString(R.string.dalrera_account_nc_type_nc), AccountProvider.createAccountData(this, new CasConfig()))
                .build();

        // Pushed messages: the push handler and its adapter, then the screens that show them.
        AlertingServices.builder()
                .setSettings(settings)
                .setFactory(new AlertingAdapterFactory())
                .setAlertHandler(new AlertHandlerUi(this))
                .build();
        DalreraAlertingUi.newBuilder().build();

        // The inherited initialize, called with the same executors, comes last so everything it
        // builds finds the services above already created.
        initialize(executors);
        // Logs the resolved base, already slash-terminated, which shows which back end this run
        // uses.
        LOG.info("Application started, back end {}", EnvironmentConfig.getBaseUrl());
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Writes are seen at once by other threads because the field is volatile.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public <T extends Provider> T getService(Class<T> service) {
        return getProvider(service);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ServiceConfig> T getManager(Class<T> service) {
        // The raw Class cast lets the inherited configuration lookup accept the class; the
        // unchecked cast back to T holds only if that lookup returns an instance of the requested
        // class.
        return (T) getConfiguration((Class) service);
    }

    @Override
    public void setAutoReconnect(boolean autoReconnect) {
        // Passes the flag on to the inherited settings-change handler; nothing is stored here.
        onSettingsChanged(autoReconnect);
    }
}
