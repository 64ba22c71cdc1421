package core.sfr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.UiThread;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.services.core.sfr.service.CoreSfrJobService;

import app.cache.CacheConfig;
import app.cache.service.CacheEventListener;
import app.lifecycle.ActivityCounter;
import app.info.ProcessUtils;
import core.sfr.api.ApplicationApi;
import core.sfr.api.PictureApi;
import core.sfr.api.TutorialApi;
import app.cdn.repository.ApplicationRepository;
import app.cdn.repository.CdnDatabaseProvider;
import app.cdn.repository.SplashRepository;
import app.cdn.repository.TutorialRepository;
import cdn.sync.CdnManager;

import okhttp3.OkHttpClient;

/**
 * Process-wide singleton; the builder must run before any provider or getInstance call.
 */
public class CoreServices {
    /**
     * Version du core
     */
    public static final int VERSION = 3;

    /**
     * Holds the settings context, which is cast to Application in the constructor, so the static
     * field does not hold an activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static CoreServices instance;

    /**
     * the event listener to use
     */
    private final CacheEventListener eventListener;
    /**
     * the settings to apply
     */
    private final CacheConfig settings;
    /**
     * Database key store
     */
    private final CdnDatabaseProvider keyStore;
    /**
     * the http configuration to use
     */
    @Nullable
    private final OkHttpClient.Builder httpConfig;
    /**
     * Depot en charge de la gestion des splash screen
     */
    private SplashRepository pictureRepository = null;
    /**
     * Depot en charge de la gestion des applications
     */
    private ApplicationRepository applicationRepository = null;
    /**
     * Depot en charge de la gestion des tutoriels
     */
    private TutorialRepository tutorialRepository = null;
    /**
     * Depot en charge de la gestion de la configuration CDN
     */
    private CdnManager configRepository = null;
    /**
     * Indique si le service de splash settings qui permet de récupérer les splash screens doit être
     * activé.
     */
    private boolean splashSettingsEnabled;
    /**
     * Indique si le service de version d'applications doit être lancé.
     */
    private boolean applicationEnabled;
    /**
     * Indique si le service de Plus d'infos doit être lancé
     */
    private boolean moreInfoEnabled;

    /**
     * The constructor starts an async open of the key store and registers the lifecycle tracker,
     * so building twice registers a second tracker.
     */
    private CoreServices(@NonNull CacheConfig settings, @Nullable CacheEventListener eventListener,
                         @Nullable OkHttpClient.Builder httpConfig,
                         boolean debug) {
        this.settings = settings;
        this.httpConfig = httpConfig;
        this.keyStore = new CdnDatabaseProvider(settings, debug);
        this.keyStore.openAsync();
        // A null listener is replaced by a no-op, so eventListener is never null.
        this.eventListener = eventListener == null ? new CacheEventListener() {
            @Override
            public void onEvent(@NonNull Event event) {
                // do nothing
            }
        } : eventListener;
        ((Application)this.settings.context).registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    /**
     * Obtenir une instance correctement initialisée
     * @return instance
     * @throws IllegalStateException si l'API n'a pas préalablement été initialisée
     */
    @NonNull
    public static CoreServices getInstance() throws IllegalStateException {
        if (null == instance) {
            throw new IllegalStateException("Northwind services not initialized");
        } else {
            return instance;
        }
    }

    /**
     * Obtenir le builder pour initialiser l'API
     *
     * @return builder
     */
    @NonNull
    @UiThread
    public static Builder builder() {
        return new Builder();
    }

    /**
     * @return tutorial repository
     */
    @android.support.annotation.AnyThread
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    TutorialApi getTutorialApi() {
        // Lazy creation is not synchronized; concurrent first calls may build two repositories.
        if (null == tutorialRepository) {
            tutorialRepository = new TutorialRepository(settings, keyStore.getDatabase(), getConfigRepository());
        }
        return tutorialRepository;
    }

    /**
     * The enabled flags are set after the constructor has already registered the tracker; they are
     * only read when an activity stops.
     */
    private static void applyBuilder(@NonNull Builder builder) {
        instance = new CoreServices(builder.settings, builder.eventListener, builder.httpConfig, builder.debug);
        instance.applicationEnabled = builder.applicationEnabled;
        instance.splashSettingsEnabled = builder.splashSettingsEnabled;
        instance.moreInfoEnabled = builder.moreInfoEnabled;
    }

    /**
     * @return api key
     */
    @android.support.annotation.AnyThread
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public char[] getApiKey() {
        // Always returns an empty array from the key store, whatever the settings.
        return keyStore.getEmptyPassword();
    }

    @NonNull
    public CacheEventListener getEventListener() {
        return eventListener;
    }

    /**
     * @return picture repository
     */
    @android.support.annotation.AnyThread
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    PictureApi getPictureApi() {
        if (null == pictureRepository) {
            pictureRepository = new SplashRepository(settings, keyStore.getDatabase());
        }
        return pictureRepository;
    }

    /**
     * @return application repository
     */
    @android.support.annotation.AnyThread
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    ApplicationApi getApplicationApi() {
        if (null == applicationRepository) {
            applicationRepository = new ApplicationRepository(settings, keyStore.getDatabase(), getConfigRepository());
        }
        return applicationRepository;
    }

    /**
     * @return config repository
     */
    @android.support.annotation.AnyThread
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public CdnManager getConfigRepository() {
        if (null == configRepository) {
            // Shared by the tutorial and application repositories, so all three use the same
            // database and listener.
            configRepository = new CdnManager(settings, keyStore.getDatabase(), httpConfig, eventListener);
        }
        return configRepository;
    }

    /**
     * Builder qui permet d'initialiser l'API.
     */
    public static class Builder {

        private CacheConfig settings;
        private OkHttpClient.Builder httpConfig;
        /**
         * Indique si le service de splash settings qui permet de récupérer les splash screens doit être
         * activé.
         */
        private boolean splashSettingsEnabled;

        /**
         * Indique si le service de version d'applications doit être lancé.
         */
        private boolean applicationEnabled;

        /**
         * Indique si le service de Plus d'infos doit être lancé
         */
        private boolean moreInfoEnabled;
        private boolean debug;
        private CacheEventListener eventListener = null;

        private Builder() {
        }

        /**
         * Fournir les données qui permettront à l'API de fonctionner.
         *
         * @param settings les réglages
         * @return builder courant
         */
        public Builder withSettings(@NonNull CacheConfig settings) {
            this.settings = settings;
            return this;
        }

        /**
         * Activer les services liés à l'information d'application.
         *
         * @return builder courant
         */
        public Builder withApplication() {
            this.applicationEnabled = true;
            return this;
        }

        /**
         * Activer les services liés à la mise à jour de Plus d'infos
         *
         * @return builder courant
         */
        public Builder withMoreInfo() {
            this.moreInfoEnabled = true;
            return this;
        }

        /**
         * Activer les services liés aux paramètres de splash screen.
         *
         * @return builder courant
         */
        public Builder withSplashSettings() {
            this.splashSettingsEnabled = true;
            return this;
        }

        /**
         * Configuration http qui sera appliquée aux appels de l'API
         *
         * @param httpConfig configuration http
         * @return builder courant
         */
        public Builder withHttpConfig(@Nullable OkHttpClient.Builder httpConfig) {
            this.httpConfig = httpConfig;
            return this;
        }

        /**
         * Setup the event listener to use
         *
         * @param eventListener the listener
         * @return builder
         */
        public Builder withEventListener(@NonNull CacheEventListener eventListener) {
            this.eventListener = eventListener;
            return this;
        }

        /**
         * Activer le mode debug.
         *
         * @param debug mode debug
         * @return builder courant
         */
        @Deprecated
        public Builder withDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Appliquer les réglages sur l'API.
         */
        public void build() {
            // build() fails fast without settings; the other options keep their defaults.
            if (null == settings) {
                throw new IllegalStateException("DalreraApplicationSettings should be set");
            }
            // In debug mode the settings are rebuilt with debug on, copying executors, context,
            // cache size and name; other fields of the original are dropped.
            if (debug) {
                settings = CacheConfig.builder().setExecutors(settings.executors).setContext(settings.context).setPersistent(debug).setCacheSize(settings.cacheSize).setName(settings.name).build();
            }
            // Each build replaces the existing instance; repositories already created on the old
            // instance are not carried over.
            applyBuilder(this);
        }

    }

    /**
     * Tracker qui observe l'activité de l'utilisateur et planifie les services selon les réglages
     * lorsque la dernière activité est arrêtée.
     */
    private class ActivityTracker extends ActivityCounter {

        private final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(ActivityTracker.class);

        @Override
        public void onActivityStarted(Activity activity) {
            super.onActivityStarted(activity);
            // A count of 1 means the app has just come to the foreground; the work runs only in
            // the main process.
            if (getStartedCount() == 1 && ProcessUtils.isMainProcess(activity.getApplicationContext())) {
                // The cast holds because getPictureApi only ever creates a SplashRepository.
                SplashRepository splashRepository = (SplashRepository) getPictureApi();
                splashRepository.clearCache();
                // More info is reset only if the config repository already exists; this call does
                // not create it.
                if (configRepository != null) configRepository.resetMoreInfo();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            super.onActivityStopped(activity);
            // A count of 0 means the last activity has stopped, so jobs are scheduled only when
            // the app goes to the background.
            if (getStartedCount() == 0 && ProcessUtils.isMainProcess(activity.getApplicationContext())) {
                if (splashSettingsEnabled) {
                    Intent rebootIntent = new Intent(settings.context, CoreSfrJobService.class);
                    rebootIntent.setAction("com.dalrera.android.services.core.sfr.splash.settings");
                    // The cache size is passed both as an extra and as the scheduling value.
                    rebootIntent.putExtra("sjs_bki_jis", settings.cacheSize);
                    CoreSfrJobService.schedule(settings.context, rebootIntent, settings.cacheSize);
                }

                if (applicationEnabled) {
                    Intent rebootIntent = new Intent(settings.context, CoreSfrJobService.class);
                    rebootIntent.setAction("com.dalrera.android.services.core.sfr.application");
                    CoreSfrJobService.schedule(settings.context, rebootIntent, settings.cacheSize);
                }

                if (moreInfoEnabled) {
                    Intent rebootIntent = new Intent(settings.context, CoreSfrJobService.class);
                    rebootIntent.setAction("com.dalrera.android.services.core.sfr.more_info.settings");
                    CoreSfrJobService.schedule(settings.context, rebootIntent, settings.cacheSize);
                }
            }
        }
    }
}
