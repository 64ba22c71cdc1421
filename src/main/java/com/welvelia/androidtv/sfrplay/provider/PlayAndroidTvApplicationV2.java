/*
 * Builds the application's one shared set of data providers and configurations, and hands them out
 * by type to the rest of the app. initialize wires them in dependency order: persistence and the
 * event dispatcher come first, then the shared Gaia API and the media provider that most later
 * providers take, and last the play, recording, audio, network and player providers. Remote
 * configuration flags are observed for the life of the process, and each new value is pushed into
 * the feature configurations, the home config provider and the play configuration. getProvider and
 * getConfiguration return the stored instances, so initialize must run before them. The refresh,
 * clear and authentication methods pass a call on to a fixed group of providers.
 */
package com.welvelia.androidtv.sfrplay.provider;

import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dalrera.android.asgard.AsgardRecordingProvider;
import com.dalrera.android.asgard.AsgardUserProfileProvider;
import com.dalrera.android.data.gaia.provider.GaiaContinueWatchingProvider;
import com.dalrera.android.data.gaia.provider.GaiaMediaProvider;
import com.dalrera.android.data.gaia.provider.cache.JsonCacheFactory;
import com.dalrera.android.services.common.api.data.ConfigurationGroup;
import com.dalrera.android.services.common.config.ServicesConfiguration;
import com.dalrera.android.services.core.RemoteConfigService;
import com.dalrera.android.tv.broker.v2.BrokerConfiguration;
import com.dalrera.android.tv.gaia.v2.GaiaApi;
import com.dalrera.android.tv.gaia.v2.GaiaApiConfiguration;
import com.dalrera.android.tv.gaia.v2.GaiaConfiguration;
import com.dalrera.android.tv.gaia.v2.ws.play.PlayWsConfiguration;
import com.dalrera.android.tv.v2.core.AndroidAudioProvider;
import com.dalrera.android.tv.v2.core.AndroidNetworkProvider;
import com.dalrera.android.tv.v2.core.local.LocalGaiaMiddleware;
import com.dalrera.android.tv.v2.core.local.LocalSettingsProvider;
import com.dalrera.android.tv.v2.device.AudioProvider;
import com.dalrera.android.tv.v2.device.NetworkProvider;
import com.dalrera.android.tv.v2.model.event.EventDispatcher;
import com.dalrera.android.tv.v2.persistence.tv.TvPersistence;
import com.dalrera.android.tv.v2.provider.ApiConfiguration;
import com.dalrera.android.tv.v2.provider.CatalogProvider;
import com.dalrera.android.tv.v2.provider.ChannelProvider;
import com.dalrera.android.tv.v2.provider.ConfigurationNotFoundException;
import com.dalrera.android.tv.v2.provider.DataFactory;
import com.dalrera.android.tv.v2.provider.EventProvider;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.MediaProvider;
import com.dalrera.android.tv.v2.provider.PlayProvider;
import com.dalrera.android.tv.v2.provider.PlayerProvider;
import com.dalrera.android.tv.v2.provider.Provider;
import com.dalrera.android.tv.v2.provider.ProviderConfiguration;
import com.dalrera.android.tv.v2.provider.ProviderNotFoundException;
import com.dalrera.android.tv.v2.provider.RecordingProvider;
import com.dalrera.android.tv.v2.provider.SettingsProvider;
import com.dalrera.android.tv.v2.provider.StorageProvider;
import com.dalrera.android.tv.v2.provider.UserProfileProvider;
import com.dalrera.android.tv.v2.provider.VodProvider;
import com.dalrera.android.tv.v2.provider.play.PlayContentProvider;
import com.welvelia.androidtv.boxott.BoxOttStateManager;
import com.welvelia.androidtv.boxott.device.BoxOttDevice;
import com.welvelia.androidtv.common.ProviderApplication;
import com.welvelia.androidtv.common.provider.DeviceProvider;
import com.welvelia.androidtv.common.provider.FeatureConfiguration;
import com.welvelia.androidtv.sfrplay.EnvironmentConfig;
import com.welvelia.androidtv.sfrplay.pims.PimsConfiguration;
import com.welvelia.androidtv.sfrplay.pims.PimsHelper;
import com.welvelia.androidtv.sfrplay.util.ProfileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom {@link Application} for the Android TV application.
 * Configures the data providers of the application.
 *
 */
public abstract class PlayAndroidTvApplicationV2 extends Application implements ProviderApplication {

    /**
     * Remote configuration key for the alternative on-demand view, read with a default of "true".
     * Only the standard feature configuration receives its value.
     */
    private static final String ALTERNATIVE_ON_DEMAND_VIEW_KEY = "use_alternative_on_demand_view";
    /**
     * Remote configuration key enabling timeshifting
     */
    private static final String TIMESHIFTING_KEY = "enableTimeshifting";
    /**
     * Remote configuration key enabling live restart, read with a default of "true" and applied to
     * both the standard and the kids feature configurations.
     */
    private static final String LIVE_RESTART_KEY = "enableLiveRestart";

    /**
     * Remote configuration key read synchronously by KidsStoresConfig.isEpgCdnEnabled on every
     * call, with a default of "true".
     */
    private static final String EPG_CDN_KEY = "enableEpgCDN";

    /**
     * Remote configuration key for the alternative home. Its observer updates homeConfigProvider
     * and, once the play provider exists, the standardHome flag of playConfig.
     */
    private static final String ALTERNATIVE_HOME_KEY = "use_alternative_home";

    private static final Logger logger = LoggerFactory.getLogger(PlayAndroidTvApplicationV2.class);

    /**
     * Services configuration
     */
    private ServicesConfiguration servicesConfig;

    /**
     * Data factory
     */
    DataFactory dataFactory;

    /**
     * Event provider
     */
    EventProvider accountProvider;

    /**
     * Media data provider
     */
    MediaProvider mediaProvider;

    /**
     * Settings provider
     */
    SettingsProvider settingsProvider;

    /**
     * Channel provider
     */
    ChannelProvider channelProvider;

    /**
     * Play provider
     */
    PlayProvider sfrPlayProvider;

    /**
     * Continue watching provider
     */
    IContinueWatchingProvider continueWatchingProvider;

    /**
     * VOD provider
     */
    VodProvider vodProvider;

    /**
     * Recording provider
     */
    RecordingProvider recordingProvider;

    /**
     * Application provider
     */
    PlayApplicationProvider applicationProvider;

    /**
     * HOME configuration provider
     */
    HomeConfigProvider homeConfigProvider;

    /**
     * Feature configurations for the standard and the kids profiles
     */
    PlayFeatureConfiguration standardProvider;
    /**
     * getConfiguration returns this instance instead of standardProvider when the current profile
     * is a kids profile.
     */
    PlayFeatureConfiguration kidsProvider;

    /**
     * Device provider
     */
    DeviceProvider deviceProvider;

    /**
     * Audio provider
     */
    AudioProvider audioProvider;

    /**
     * Network provider
     */
    NetworkProvider networkProvider;

    /**
     * Player provider
     */
    PlayerProvider playerProvider;

    /**
     * Gaia api configuration
     */
    GaiaApiConfiguration apiConfig;

    /**
     * Gaia application configuration
     */
    GaiaConfiguration gaiaAppConfig;

    /**
     * Play service configuration
     */
    PlayWsConfiguration playConfig;

    /**
     * Broker configuration
     */
    BrokerConfiguration brokerConfig;

    /**
     * Pims Configuration
     */
    PimsConfiguration pimsConfig;

    /**
     * Pims helper
     */
    PimsHelper pimsHelper;

    /**
     * TV database persistence
     */
    TvPersistence tvPersistence;

    /**
     * User profile provider
     */
    UserProfileProvider userProfileProvider;

    /**
     * States read from the remote configuration
     */
    private final AtomicBoolean timeshiftingEnabled = new AtomicBoolean();
    /**
     * Each flag starts false and keeps the last value parsed by its observer in initialize. Only
     * timeshifting and live restart are exposed through getters.
     */
    private final AtomicBoolean liveRestartEnabled = new AtomicBoolean();
    private final AtomicBoolean alternativeHomeEnabled = new AtomicBoolean();
    private final AtomicBoolean alternativeOnDemandEnabled = new AtomicBoolean();

    /**
     * Initialize providers and other required components
     *
     * @param servicesConfig Services configuration
     */
    protected void initialize(ServicesConfiguration servicesConfig) {
        // Created first because the device provider, the Gaia API and most providers below take it
        // as a dependency.
        dataFactory = new PlayDataFactory(this);
        this.servicesConfig = servicesConfig;
        // The persistence singleton is initialized here, before getStorageProvider is called below
        // for the media provider, the JSON cache factory and the play provider.
        tvPersistence = TvPersistence.getInstance(this);
        tvPersistence.initialize(this, false);
        // The local dispatcher gets the local Gaia middleware attached before it is stored in the
        // field. The same instance is then passed to every provider below that takes an event
        // provider.
        LocalGaiaMiddleware mockedDataGaiaMiddleware = new LocalGaiaMiddleware();
        EventDispatcher accountProvider = new EventDispatcher();
        accountProvider.addMiddleware(mockedDataGaiaMiddleware);
        this.accountProvider = accountProvider;
        settingsProvider = new LocalSettingsProvider();
        deviceProvider = new PlayDeviceProvider(dataFactory);
        homeConfigProvider = new HomeConfigProvider(this);
        // KidsStoresConfig replaces the EPG CDN flag and the kids store list with remote
        // configuration lookups. The URL fields below are filled from EnvironmentConfig entries.
        gaiaAppConfig = new KidsStoresConfig();
        gaiaAppConfig.applicationName = "tvstream";
        gaiaAppConfig.platformName = "androidtv";
        gaiaAppConfig.authUrl = EnvironmentConfig.getValue(2);
        gaiaAppConfig.wsUrl = EnvironmentConfig.getValue(11);
        gaiaAppConfig.cdnUrl = EnvironmentConfig.getValue(3);
        gaiaAppConfig.pimsUrl = EnvironmentConfig.getValue(5);
        gaiaAppConfig.staticUrl = EnvironmentConfig.getValue(4);

        playConfig = new PlayWsConfiguration();
        playConfig.enabled = true;
        playConfig.cdnUrl = EnvironmentConfig.getValue(10);
        // standardHome is the inverse of the alternative home state at this moment. The
        // alternative home observer recomputes it whenever the remote value changes.
        playConfig.standardHome = !homeConfigProvider.isAlternativeHomeEnabled();
        // baseUrl and cdnUrl are read from the same EnvironmentConfig entry.
        playConfig.baseUrl = EnvironmentConfig.getValue(10);
        playConfig.cacheEnabled = true;

        brokerConfig = new BrokerConfiguration();
        // The broker identifies this box by the BoxOttDevice id.
        brokerConfig.deviceId = BoxOttDevice.getId();
        brokerConfig.enabled = true;
        brokerConfig.applicationName = "tvstream";
        brokerConfig.url = EnvironmentConfig.getValue(6);

        pimsConfig = new PimsConfiguration();
        pimsConfig.url = EnvironmentConfig.getValue(8);

        // The constructor flag marks the kids variant. Both instances then receive the same
        // timeshifting and live restart values from the observers below.
        standardProvider = new PlayFeatureConfiguration(false);
        kidsProvider = new PlayFeatureConfiguration(true);

        pimsHelper = new PimsHelper(this);

        // Initialize core providers
        GaiaApi gaiaApi = new GaiaApi(gaiaAppConfig, dataFactory, accountProvider);

        // The GaiaApi built above is shared by the media, continue watching, play and recording
        // providers. Most providers created after this take mediaProvider, so it has to exist
        // first.
        mediaProvider = new GaiaMediaProvider(
                this,
                servicesConfig,
                tvPersistence.getStorageProvider(),
                homeConfigProvider,
                null,
                dataFactory,
                accountProvider,
                settingsProvider,
                gaiaApi
        );

        if(homeConfigProvider instanceof HomeConfigProvider) {
            // homeConfigProvider was created before mediaProvider existed, so the media provider
            // is given to it afterwards.
            homeConfigProvider.setMediaProvider(mediaProvider);
        }
        applicationProvider = new PlayApplicationProvider(this);

        BoxOttStateManager.initialize(this, mediaProvider, settingsProvider);

        // A single JSON cache factory over the persistence storage is shared by the continue
        // watching provider and the play provider.
        JsonCacheFactory jsonCacheFactory = new JsonCacheFactory(tvPersistence.getStorageProvider());

        // Starts with an empty parameter list. The same object is passed to the user profile
        // provider and returned by getConfiguration for ApiConfiguration.
        apiConfig = new GaiaApiConfiguration();
        apiConfig.url = "https://ws-asgard-fut.tv.example";
        apiConfig.parameters = new ArrayList<>();

        userProfileProvider = new AsgardUserProfileProvider(
                this,
                servicesConfig,
                apiConfig,
                mediaProvider,
                accountProvider,
                dataFactory
        );

        this.continueWatchingProvider = new GaiaContinueWatchingProvider(
                this,
                servicesConfig,
                jsonCacheFactory,
                gaiaApi,
                brokerConfig,
                dataFactory,
                mediaProvider,
                accountProvider,
                settingsProvider
        );

        // The observers are tied to ProcessLifecycleOwner, so they stay registered for the life of
        // the process and run again each time the remote value changes. The value arrives as a
        // string, and Boolean.parseBoolean ignores case: "TRUE" gives true, while "1", "yes" or
        // null give false. Timeshifting defaults to "false".
        RemoteConfigService.getInstance()
                .getLiveValue(TIMESHIFTING_KEY, Boolean.FALSE.toString())
                .observe(ProcessLifecycleOwner.get(), (enabledS) -> {
                    try {
                        timeshiftingEnabled.set(Boolean.parseBoolean(enabledS));
                        standardProvider.setTimeshiftingEnabled(Boolean.parseBoolean(enabledS));
                        kidsProvider.setTimeshiftingEnabled(Boolean.parseBoolean(enabledS));
                    } catch (Exception e) {
                    }
                });

        // Same pattern as timeshifting, but with a default of "true". The flag and both feature
        // configurations always receive the same parsed value.
        RemoteConfigService.getInstance()
                .getLiveValue(LIVE_RESTART_KEY, Boolean.TRUE.toString())
                .observe(ProcessLifecycleOwner.get(), (enabledS) -> {
                    try {
                        liveRestartEnabled.set(Boolean.parseBoolean(enabledS));
                        standardProvider.setLiveRestartEnabled(Boolean.parseBoolean(enabledS));
                        kidsProvider.setLiveRestartEnabled(Boolean.parseBoolean(enabledS));
                    } catch (Exception e) {
                    }
                });

        RemoteConfigService.getInstance()
                .getLiveValue(ALTERNATIVE_HOME_KEY, Boolean.TRUE.toString())
                .observe(ProcessLifecycleOwner.get(), (enabledS) -> {
                    try {
                        alternativeHomeEnabled.set(Boolean.parseBoolean(enabledS));
                        homeConfigProvider.setAlternativeHomeEnabled(Boolean.parseBoolean(enabledS));
                        // sfrPlayProvider is only assigned further down in initialize, so this
                        // check skips the play configuration update if the callback runs before
                        // then. Once the provider exists, standardHome is recomputed and the same
                        // playConfig object is set on the provider again.
                        if (sfrPlayProvider != null && sfrPlayProvider instanceof PlayDataProvider) {
                            playConfig.standardHome = !homeConfigProvider.isAlternativeHomeEnabled();
                            ((PlayDataProvider) sfrPlayProvider).setPlayConfiguration(playConfig);
                        }
                    } catch (Exception e) {
                    }
                });

        RemoteConfigService.getInstance()
                .getLiveValue(ALTERNATIVE_ON_DEMAND_VIEW_KEY, Boolean.TRUE.toString())
                .observe(ProcessLifecycleOwner.get(), (enabledS) -> {
                    try {
                        alternativeOnDemandEnabled.set(Boolean.parseBoolean(enabledS));
                        // Only the standard feature configuration gets this flag. kidsProvider
                        // keeps whatever state it was constructed with.
                        standardProvider.setAlternativeOnDemandViewEnabled(Boolean.parseBoolean(enabledS));
                    } catch (Exception e) {
                    }
                });

        // Created before the play provider because PlayDataProvider takes it as a dependency.
        vodProvider = new PlayVodProvider(this, servicesConfig, mediaProvider);

        // Must follow the continue watching and VOD providers, which it takes as arguments. Its
        // assignment is what lets the alternative home observer start updating playConfig.
        sfrPlayProvider = new PlayDataProvider(
                this,
                tvPersistence.getStorageProvider(),
                jsonCacheFactory,
                servicesConfig,
                gaiaApi,
                dataFactory,
                mediaProvider,
                this.continueWatchingProvider,
                vodProvider,
                null,
                playConfig,
                accountProvider,
                settingsProvider);

        recordingProvider = new AsgardRecordingProvider(
                this,
                servicesConfig,
                gaiaApi,
                mediaProvider,
                accountProvider,
                settingsProvider
                );

        // The audio provider wraps the platform AudioManager taken from the system services.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioProvider = new AndroidAudioProvider(audioManager);

        networkProvider = new AndroidNetworkProvider(this);

        playerProvider = new DefaultPlayerProvider();
    }

    /**
     * Matches by exact Class identity, not by subtype. Passing KidsStoresConfig.class, for
     * example, throws ConfigurationNotFoundException even though that class extends
     * GaiaConfiguration.
     */
    @Override
    public <T extends ProviderConfiguration> T getConfiguration(Class<T> providerType) throws ConfigurationNotFoundException {
        T provider;

        if (providerType == GaiaConfiguration.class) {
            provider = (T) this.gaiaAppConfig;
        } else if (providerType == PimsConfiguration.class) {
            provider = (T) this.pimsConfig;
        } else if (providerType == FeatureConfiguration.class) {
            // The feature configuration is chosen again on every call from the current profile, so
            // a result kept by a caller goes stale after a profile switch.
            if (ProfileUtils.isKidsProfile(dataFactory.getCurrentProfile()))
            {
                return (T) kidsProvider;
            }
            provider = (T) standardProvider;
        } else if (providerType == ApiConfiguration.class) {
            provider = (T) this.apiConfig;
        } else {
            throw new ConfigurationNotFoundException(providerType);
        }
        return provider;
    }

    /**
     * Matches by exact Class identity. CatalogProvider, PlayContentProvider and PlayProvider all
     * map to the same play provider instance, and any type not listed throws
     * ProviderNotFoundException.
     */
    @Override
    public <T extends Provider> T getProvider(Class<T> providerType) throws ProviderNotFoundException {
        T provider;
        if (providerType == CatalogProvider.class ||
                providerType == PlayContentProvider.class ||
                providerType == PlayProvider.class) {
            provider = (T) sfrPlayProvider;
        } else if (providerType == DataFactory.class) {
            provider = (T) dataFactory;
        } else if (providerType == EventProvider.class) {
            provider = (T) accountProvider;
        } else if (providerType == MediaProvider.class) {
            provider = (T) mediaProvider;
        } else if (providerType == SettingsProvider.class) {
            provider = (T) settingsProvider;
        } else if (providerType == ChannelProvider.class) {
            provider = (T) this.channelProvider;
        } else if (providerType == IContinueWatchingProvider.class) {
            provider = (T) this.continueWatchingProvider;
        } else if (providerType == HomeConfigProvider.class) {
            provider = (T) homeConfigProvider;
        } else if (providerType == DeviceProvider.class) {
            provider = (T) deviceProvider;
        } else if (providerType == AudioProvider.class) {
            provider = (T) audioProvider;
        } else if (providerType == NetworkProvider.class) {
            provider = (T) networkProvider;
        } else if (providerType == StorageProvider.class) {
            // The storage provider is not kept in a field; it is fetched from the persistence
            // singleton on each call.
            provider = (T) tvPersistence.getStorageProvider();
        } else if (providerType == PlayerProvider.class) {
            provider = (T) playerProvider;
        } else if (providerType == RecordingProvider.class) {
            provider = (T) this.recordingProvider;
        } else if (providerType == PlayApplicationProvider.class) {
            provider = (T) this.applicationProvider;
        } else if (providerType == PimsHelper.class) {
            provider = (T) this.pimsHelper;
        } else if (providerType == UserProfileProvider.class) {
            provider = (T) this.userProfileProvider;
        } else {
            throw new ProviderNotFoundException(providerType);
        }
        return provider;
    }

    /**
     * Refreshes the home configuration, then the play data, then continue watching. The media
     * provider is not refreshed here.
     */
    @Override
    public void refreshProviders() {
        this.homeConfigProvider.refresh();

        this.sfrPlayProvider.refresh();

        this.continueWatchingProvider.refresh();
    }

    /**
     * Reloads only the play provider. The home config and continue watching providers are left
     * unchanged.
     */
    public void reloadPlayData() {
        this.sfrPlayProvider.reload();
    }

    /**
     * Unlike refreshProviders, this also clears the media provider. The order is home config,
     * media, play, continue watching.
     */
    @Override
    public void clearProviders() {
        this.homeConfigProvider.clear();

        this.mediaProvider.clear();

        this.sfrPlayProvider.clear();

        this.continueWatchingProvider.clear();
    }

    /**
     * Forwards the new authentication state to the same four providers that clearProviders
     * touches, in the same order.
     */
    @Override
    public void onAuthenticationChanged(boolean isAuthenticated) {
        this.homeConfigProvider.onAuthenticationChanged(isAuthenticated);
        this.mediaProvider.onAuthenticationChanged(isAuthenticated);
        this.sfrPlayProvider.onAuthenticationChanged(isAuthenticated);
        this.continueWatchingProvider.onAuthenticationChanged(isAuthenticated);
    }

    @Override
    public ServicesConfiguration getServicesConfiguration() {
        return servicesConfig;
    }

    /**
     * Returns false until the timeshifting observer has run at least once, and after that the last
     * value it parsed.
     */
    public boolean isTimeshiftingEnabled() {
        return timeshiftingEnabled.get();
    }

    public boolean isLiveRestartEnabled() {
        return liveRestartEnabled.get();
    }

    /**
     * Gaia configuration whose EPG CDN flag and kids store list are read from remote configuration
     * on each call rather than stored in fields.
     */
    private class KidsStoresConfig extends GaiaConfiguration {

        private final String playConfigName = "play_v3";
        private final String kidsStoresKey = "kids_stores_list";

        @WorkerThread
        @Override
        public boolean isEpgCdnEnabled()
        {
            // Reads the value synchronously, which is why the method is marked for worker threads.
            // Any exception during the read gives false, while a missing value falls back to
            // "true".
            try {
                return Boolean.parseBoolean(RemoteConfigService.getInstance().getValue(EPG_CDN_KEY, Boolean.TRUE.toString()));
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public List<String> getKidsStores()
        {
            RemoteConfigService service = RemoteConfigService.getInstance();
            // Scans every group named play_v3 and returns the parsed value of the first
            // kids_stores_list entry it finds. Returns null when no such group or entry exists.
            for (ConfigurationGroup config : service.getConfigurationGroups()) {
                if (TextUtils.equals(config.name, playConfigName)) {
                    for (ConfigurationGroup.Entry pair : config.entries) {
                        if (TextUtils.equals(pair.key, kidsStoresKey)) {
                            return parseKidsStores(pair.value);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Splits on "|" and trims each piece. For example, "a | b|c" gives [a, b, c].
         * StringTokenizer skips empty pieces, so "a||b" gives [a, b], while a whitespace-only
         * piece such as "a| |b" becomes an empty string.
         */
        private List<String> parseKidsStores(String input) {
            StringTokenizer tokenizer = new StringTokenizer(input, "|", false);
            List<String> kidsStores = new ArrayList<>();
            String kidsStore;
            while (tokenizer.hasMoreTokens()) {
                kidsStore = tokenizer.nextToken();
                kidsStores.add(kidsStore.trim());
            }
            return kidsStores;
        }
    }
}
