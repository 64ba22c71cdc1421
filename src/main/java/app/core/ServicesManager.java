/*
 * ServicesManager holds the library's single instance, created once by initialize and returned by
 * getInstance, which throws until then. Each collaborator is built lazily by its synchronized
 * getter, which calls the getters it depends on. Calling getPollManager therefore builds the
 * database holder, device and application info providers, identity and push repositories and the
 * sync service in dependency order. Some getters also wire collaborators together at creation,
 * such as registering the sync service as change listener on both repositories. initialize also
 * registers an activity lifecycle tracker, then either adopts a supplied database holder or opens
 * the default one in the background.
 */
package app.core;

import android.app.Application;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import app.cache.CacheConfig;
import app.core.services.ServicesInitializer.SecurityTokenSource;
import app.info2.ApplicationInfoProvider;
import app.info2.DeviceInfoProvider;
import app.lifecycle2.ActivityLifecycleTracker;
import app.remote.RemoteSyncService;
import app.remote.UseAppService;

import okhttp3.OkHttpClient;

/**
 * Services manager implementation
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ServicesManager {

    /**
     * Singleton instance of our ServicesManager
     */
    protected static ServicesManager instance = null;

    /**
     * Supplies the context and executors to every collaborator built here.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final CacheConfig config;
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected final SecurityTokenSource sessionConfig;
    /**
     * Passed unchanged to UseAppService and RemoteSyncService; UseAppService falls back to a fresh
     * OkHttpClient.Builder when it is null.
     */
    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected OkHttpClient.Builder httpClientBuilder;

    /// Services Core internal managers
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    protected SunDatabaseHolder configManager;
    /**
     * Each collaborator below stays null until its getter first runs. The getters are synchronized
     * on this instance, so concurrent first calls through them build only one.
     */
    protected RemoteSyncService pollDataManager;
    protected PollManager pollManager;
    protected IdentityRepository eventManager;
    protected PushRepository statusManager;
    protected AdvertisingIdRepository cacheManager;
    protected SessionManager sessionManager;
    protected UseAppService remoteClient;
    protected ApplicationInfoProvider applicationInfoProvider;
    protected DeviceInfoProvider deviceProvider;


    /**
     * Store the configuration instances.
     */
    protected ServicesManager(@NonNull CacheConfig config,
                              @NonNull SecurityTokenSource sessionConfig,
                              @Nullable OkHttpClient.Builder httpClientBuilder) {
        this.config = config;
        this.sessionConfig = sessionConfig;
        this.httpClientBuilder = httpClientBuilder;
    }

    /**
     * Get the singleton instance of the services manager.
     *
     * @return the initialized instance
     * @throws IllegalStateException if not initialized
     */
    @AnyThread
    @NonNull
    public static synchronized ServicesManager getInstance() {
        // Fails fast rather than returning null, so callers need no null check but must run after
        // initialize.
        if (instance == null) {
            throw new IllegalStateException("Example Services not initialized");
        }
        return instance;
    }

    /**
     * Get the cache configuration for this library.
     *
     * @return Cache configuration for this library
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @AnyThread
    @NonNull
    public CacheConfig getConfig() {
        return config;
    }

    /**
     * Get local secret key chars.
     *
     * @return Secret key
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @AnyThread
    @NonNull
    public char[] getSecretChars() {
        // Delegates to the database holder, creating it first if needed.
        return getConfigManager().getEmptyPassword();
    }

    /**
     * Get remote request client service
     *
     * @return Request client service
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @AnyThread
    @NonNull
    public synchronized UseAppService getRemoteClient() {
        if (remoteClient == null) {
            // Building the client first builds the device provider, which itself needs the cache
            // manager and the database holder.
            remoteClient = new UseAppService(config, sessionConfig, httpClientBuilder, getDeviceProvider(), getApplicationInfoProvider());
        }
        return remoteClient;
    }

    /**
     * Get device provider manager.
     *
     * @return device provider manager
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @AnyThread
    @NonNull
    public synchronized DeviceInfoProvider getDeviceProvider() {
        if (deviceProvider == null) {
            deviceProvider = new DeviceInfoProvider(config.context, getCacheManager());
        }
        return deviceProvider;
    }

    /**
     * Get remote sync service
     *
     * @return Remote sync service
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @AnyThread
    @NonNull
    public synchronized RemoteSyncService getPollDataManager() {
        if (pollDataManager == null) {
            // The constructor needs the event and status managers, so their getters build them
            // first when absent.
            pollDataManager = new RemoteSyncService(config, getConfigManager(), sessionConfig, httpClientBuilder, getDeviceProvider(), getApplicationInfoProvider(), getEventManager(), getStatusManager());
            // Listener registration happens only on first creation, so each repository receives
            // this sync service once.
            getEventManager().setChangeListener(pollDataManager);
            getStatusManager().setChangeListener(pollDataManager);
        }
        return pollDataManager;
    }


    /**
     * Get session manager
     *
     * @return session manager
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @AnyThread
    @NonNull
    public synchronized SessionManager getSessionManager() {
        if (sessionManager == null) {
            sessionManager = new SessionManager(config, getConfigManager(), getPollDataManager(), getApplicationInfoProvider());
        }
        return sessionManager;
    }

    /**
     * Get cache manager
     *
     * @return cache manager
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @AnyThread
    @NonNull
    public synchronized AdvertisingIdRepository getCacheManager() {
        if (cacheManager == null) {
            cacheManager = new AdvertisingIdRepository(config, getConfigManager());
        }
        return cacheManager;
    }

    /**
     * Get event manager
     *
     * @return events manager
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @AnyThread
    @NonNull
    public synchronized IdentityRepository getEventManager() {
        if (eventManager == null) {
            eventManager = new IdentityRepository(config, getConfigManager());
        }
        return eventManager;
    }

    /**
     * Get application information manager
     *
     * @return application information manager
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @AnyThread
    @NonNull
    public synchronized ApplicationInfoProvider getApplicationInfoProvider() {
        if (applicationInfoProvider == null) {
            applicationInfoProvider = new ApplicationInfoProvider(config.context);
        }
        return applicationInfoProvider;
    }

    /**
     * Get push repository
     *
     * @return push repository
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @AnyThread
    @NonNull
    public synchronized PushRepository getStatusManager() {
        if (statusManager == null) {
            statusManager = new PushRepository(config, getConfigManager());
            // The new push repository becomes the application info provider's configuration
            // provider; that getter creates the provider if it does not exist yet.
            getApplicationInfoProvider().setConfigurationProvider(statusManager);
        }
        return statusManager;
    }


    /**
     * Get poll manager for cache service implementation
     *
     * @return CacheService implementation
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @AnyThread
    @NonNull
    public synchronized PollManager getPollManager() {
        if (pollManager == null) {
            pollManager = new PollManager(config, getConfigManager(), getPollDataManager());
        }
        return pollManager;
    }

    /**
     * Get session config
     *
     * @return Session configuration
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @AnyThread
    @NonNull
    public SecurityTokenSource getSessionConfig() {
        return sessionConfig;
    }

    /**
     * Get config manager
     *
     * @return Configuration manager
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @AnyThread
    @NonNull
    public synchronized SunDatabaseHolder getConfigManager() {
        if (configManager == null) {
            // Only creates the holder; the database itself is opened by getDatabase, which
            // initialize triggers in the background.
            configManager = new SunDatabaseHolder(config);
        }
        return configManager;
    }

    /**
     * Initialise the services manager.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @AnyThread
    public static synchronized void initialize(
            @NonNull CacheConfig config,
            @NonNull SecurityTokenSource securityTokenSource,
            @Nullable OkHttpClient.Builder httpClientBuilder,
            @Nullable SunDatabaseHolder configManager) {
        // Later calls are ignored, so the first config, token source and client builder are kept
        // and the tracker is registered only once.
        if (ServicesManager.instance == null) {
            ServicesManager.instance = new ServicesManager(config, securityTokenSource, httpClientBuilder);

            Application application = (Application) config.context.getApplicationContext();
            ActivityLifecycleTracker tracker = new ActivityLifecycleTracker(config, ServicesManager.instance);
            application.registerActivityLifecycleCallbacks(tracker);

            if (configManager == null) {
                // request configuration to start working
                final ServicesManager finalInstance = ServicesManager.instance;
                // Without a supplied holder, the default one is created and its database opened on
                // the network executor rather than on the calling thread.
                config.executors.getNetworkExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        finalInstance.getConfigManager().getDatabase();
                    }
                });
            } else {
                // A supplied holder is assigned directly, so getConfigManager returns it instead
                // of building a default one.
                ServicesManager.instance.configManager = configManager;
            }
        }
    }
}
