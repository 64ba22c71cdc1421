/*
 * Builds the application's graph of providers and settings objects, and hands them to the rest of
 * the app by requested class. A subclass calls initialize once with its executors. That method
 * creates each object in dependency order, fills the server, home, report and pims configurations
 * from EnvironmentConfig, and subscribes to four remote feature values that update shared flags
 * and the menu and home settings. getProvider and getConfiguration return those fields, so calling
 * them before initialize gives null fields or throws where a field is dereferenced. connect,
 * disconnect and onSettingsChanged pass lifecycle calls on to the home settings, session, home and
 * continue-watching providers.
 */
package com.welvelia.androidtv.sfrplay.settings;

import android.app.Application;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.tv.box.account.ActiveAccountEngine;
import app.cache.executor.ExecutorProvider;
import app.core.services.LoggerAccessor;
import app.devices.DeviceRepository;
import app.devices.LiveSessionManager;
import app.gaia.client.ContentSettings;
import app.gaia.client.GaiaApiClient;
import app.gaia.client.ServerConfig;
import app.home.provider.ContinueWatchingProvider;
import app.home.provider.NpvrRecordProvider;
import app.home.provider.UserRightsProvider;
import app.player.PlayerCallback;
import app.player.PlayerVolume;
import app.report.ReportConfig;
import app.tv.device.AudioVolumeController;
import app.tv.device.LegacyVolumeListener;
import app.tv.device.reporting.ActiveErrorManager;
import app.tv.device.reporting.EventReporter;
import app.tv.mapper.ContentInfoCache;
import api.settings.PlayerPreferences;

import com.dalrera.android.services.common.api.data.EntryGroup;
import com.dalrera.android.tv.v2.model.report.ReportList;
import com.dalrera.android.tv.v2.persistence.tv.TvDatabaseManager;
import com.dalrera.android.tv.v2.persistence.npvr.NpvrDatabaseHolder;
import com.dalrera.android.tv.v2.provider.RecordingProvider2;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.ContentProvider2;
import com.dalrera.android.tv.v2.provider.content.ContentDataProvider;
import com.dalrera.android.tv.v2.provider.category.CategoryProvider;
import com.dalrera.android.tv.v2.provider.ContentRightsProvider;
import com.dalrera.android.tv.v2.provider.DeviceProvider;
import com.dalrera.android.tv.v2.provider.DissociateProvider;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.LicenseProvider;
import com.dalrera.android.tv.v2.provider.ImageSignatureProvider;
import com.dalrera.android.tv.v2.provider.MissingClassException;
import com.dalrera.android.tv.v2.provider.MissingServiceException;
import com.dalrera.android.tv.v2.provider.PlaybackProvider;
import com.dalrera.android.tv.v2.provider.PlaybackSettings;
import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.Provider;
import com.dalrera.android.tv.v2.provider.ProviderTag;
import com.dalrera.android.tv.v2.provider.SourceProvider;
import com.dalrera.android.tv.v2.provider.StreamProvider;
import com.dalrera.android.tv.v2.provider.program.ContentProgramProvider;
import com.dalrera.android.tv.v2.provider.program.ProgramProvider;
import com.welvelia.androidtv.common.GridFragmentHost;
import com.welvelia.androidtv.common.config.AppConfig;
import com.welvelia.androidtv.common.config.MenuProvider;
import com.welvelia.androidtv.sfrplay.EnvironmentConfig;
import com.welvelia.androidtv.sfrplay.content.KidsModeHelper;
import com.welvelia.androidtv.sfrplay.pims.PimsConfig;
import com.welvelia.androidtv.sfrplay.pims.PimsProvider;
import com.welvelia.androidtv.sfrplay.provider.ChannelIdProvider;
import com.welvelia.androidtv.sfrplay.provider.PreferencesProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseApplication extends Application implements GridFragmentHost {

    private final static Logger LOG = LoggerFactory.getLogger(BaseApplication.class);


    // Features
    private static final String KEY_TIMESHIFTING = "enableTimeshifting";
    /**
     * Remote configuration keys. Timeshifting, live restart, alternative home and alternative
     * on-demand are observed in initialize with defaults false, true, true and true. The EPG key
     * is read on demand by PlayConfig.useEpgApiForEpg, with default true.
     */
    private static final String KEY_LIVE_RESTART = "enableLiveRestart";
    private static final String KEY_EPG_CDN = "enableEpgCDN";
    private static final String KEY_ALT_HOME = "use_alternative_home";
    private static final String KEY_ALT_ON_DEMAND = "use_alternative_on_demand_view";

    private ExecutorProvider appEnvironment;
    ApplicationProvider httpClientProvider;
    AppConfig storeUrlProvider;
    ProfileProvider sessionProvider;
    EventLogger profilePreferences;
    ErrorReporter appInfoProvider;
    PlaybackProvider sourceProvider;
    ContentProvider2 homeProvider;
    ProgramProvider programProvider;
    PlayPreferences homeSettings;
    TvDatabaseManager database;
    PlayMenu standardSettings;
    PlayMenu kidsSettings;

    // Device repository
    DissociateProvider downloadProvider;

    // feature provider
    ContentRightsProvider whitelistProvider;
    IContinueWatchingProvider continueWatchingProvider;
    RecordingProvider2 recordingProvider;

    // pims
    PimsProvider pimsSession;

    // content provider
    StreamProvider contentSource;

    // device provider
    PlayerVolume audioController;
    PlayerCallback deviceFeatures;
    ImageSignatureProvider placeholderProvider;

    // Service provider
    LastBroadcastStore mediaService;

    // Launcher recommendations: ids of the preview channels, next update times
    ChannelIdProvider channelIdProvider;
    PreferencesProvider preferencesProvider;

    // Settings config
    ServerConfig playConfig;
    ReportConfig streamConfig;
    PimsConfig pimsSettings;
    PlayerPreferences homeConfig;
    ContentSettings serviceConfig;

    /**
     * Written by the feature observers in initialize and read through isTimeshiftingEnabled and
     * isLiveRestartEnabled; atomics let those getters run on any thread and see the latest value
     * set.
     */
    private final AtomicBoolean timeshiftingEnabled = new AtomicBoolean();
    private final AtomicBoolean liveRestartEnabled = new AtomicBoolean();
    private final AtomicBoolean alternativeHomeEnabled = new AtomicBoolean();
    private final AtomicBoolean alternativeOnDemandEnabled = new AtomicBoolean();

    /**
     * Fixed cache policy passed to UserRightsProvider in initialize. The duration is 12 * 60 * 60
     * * 1000 = 43,200,000 ms, twelve hours; it is computed in int and fits far below
     * Integer.MAX_VALUE before widening to long.
     */
    private PlaybackSettings cachePolicy = new PlaybackSettings() {
        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public AccessMode getMode() {
            return AccessMode.ALWAYS;
        }

        @Override
        public int getMaxItems() {
            return 10;
        }

        @Override
        public int getMinItems() {
            return 18;
        }

        @Override
        public long getDurationMs() {
            return 12 * 60 * 60 * 1000;
        }
    };

    /**
     * Must run once before any getter or lifecycle method, since every provider field is assigned
     * here. Order matters because later constructors receive earlier objects: httpClientProvider
     * feeds SettingsUrls, the Gaia client and most providers, and sessionProvider must exist
     * before ActiveAccountEngine.init and every provider built after it.
     */
    protected void initialize(ExecutorProvider executors) {
        // HTTP client provider
        httpClientProvider = new HttpClientProvider(this);

        // Default task handler
        appEnvironment = executors;

        // Database to initialize
        database = TvDatabaseManager.getInstance(this);
        // The TV database is initialized before database.getRepository() is handed to the session,
        // content cache, recording and home providers below.
        database.initialize(this, false);
        
        // Event reporter
        EventReporter eventReporters = new EventReporter();
        
        // Reporter list and error reporter
        ReportList eventReportList = new ReportList();
        // profilePreferences is the ReportList, not the EventReporter itself; providers log to the
        // list, which holds that one reporter.
        eventReportList.add(eventReporters);
        profilePreferences = eventReportList;
        appInfoProvider = new ActiveErrorManager();

        // Base configuration
        storeUrlProvider = new SettingsUrls(httpClientProvider);
        homeSettings = new PlayPreferences(this);

        // Server configuration
        playConfig = new PlayConfig();
        playConfig.secondaryUrl = "streamapp";
        playConfig.tertiaryUrl = "androidtv";
        // Each API URL comes from EnvironmentConfig.getValue with a fixed index, so changing an
        // index here selects a different configured value.
        playConfig.mainApiUrl = EnvironmentConfig.getValue(2);
        playConfig.epgApiUrl = EnvironmentConfig.getValue(11);
        playConfig.vodApiUrl = EnvironmentConfig.getValue(3);
        playConfig.sekaiApiUrl = EnvironmentConfig.getValue(5);
        playConfig.sportApiUrl = EnvironmentConfig.getValue(4);

        // Home configuration
        homeConfig = new PlayerPreferences();
        homeConfig.muted = true;
        homeConfig.serverUrl = EnvironmentConfig.getValue(10);
        // The home player is enabled only while the home settings' auto-hide flag is off; the
        // KEY_ALT_HOME observer recomputes this same expression when the flag changes.
        homeConfig.enabled = !homeSettings.isAutoHideEnabled();
        homeConfig.deviceName = EnvironmentConfig.getValue(10);
        homeConfig.autoPlay = true;

        // Content service configuration
        streamConfig = new ReportConfig();
        streamConfig.debugEnabled = false;
        streamConfig.loggingEnabled = true;
        streamConfig.apiToken = "streamapp";
        streamConfig.baseUrl = EnvironmentConfig.getValue(6);

        // Pims configuration
        pimsSettings = new PimsConfig();
        pimsSettings.baseUrl = EnvironmentConfig.getValue(8);

        // Default menu settings
        boolean kids = false;
        // kids stays false, so standardSettings gets false and kidsSettings gets true;
        // getConfiguration(MenuProvider) picks between them on each call.
        standardSettings = new PlayMenu(kids);
        kidsSettings = new PlayMenu(!kids);

        // Pims provider
        pimsSession = new PimsProvider(this);

        // Gaia client
        GaiaApiClient gaiaApiService = new GaiaApiClient(playConfig, httpClientProvider, profilePreferences);

        // Session provider
        sessionProvider = new UserRightsProvider(this, executors, database.getRepository(), homeSettings, cachePolicy, httpClientProvider, profilePreferences, appInfoProvider, gaiaApiService);
        // The session provider is wired back into the home settings only after both exist, because
        // UserRightsProvider itself takes homeSettings in its constructor.
        if (homeSettings instanceof PlayPreferences)
            homeSettings.setProvider(sessionProvider);

        // Service provider
        mediaService = new LastBroadcastStore(this);

        // Launcher recommendations
        channelIdProvider = new ChannelIdProvider(this);
        preferencesProvider = new PreferencesProvider(this);

        ActiveAccountEngine.init(this, sessionProvider, appInfoProvider);

        // Content cache
        ContentInfoCache contentCache = new ContentInfoCache(database.getRepository());

        // Content provider
        serviceConfig = new ContentSettings();
        serviceConfig.baseUrl = "https://ws-content.example";
        serviceConfig.genres = new ArrayList<>();
        contentSource = new LiveSessionManager(this, executors, serviceConfig, sessionProvider, profilePreferences, httpClientProvider);

        // Continue watching provider
        continueWatchingProvider = new ContinueWatchingProvider(this, executors, contentCache, gaiaApiService, streamConfig, httpClientProvider, sessionProvider, profilePreferences, appInfoProvider);

        // Network recordings provider, on its own Room database
        NpvrDatabaseHolder.getInstance(this).init(this, false);
        // The NPVR holder is initialized on the line before, so its getRepository() has a
        // database; the provider receives both the NPVR repository and the TV repository.
        recordingProvider = new NpvrRecordProvider(NpvrDatabaseHolder.getInstance(this).getRepository(), database.getRepository(), executors, gaiaApiService, sessionProvider, profilePreferences, appInfoProvider);

        // Observe features from the remote configuration
        LoggerAccessor.getLogger().observeValue(KEY_TIMESHIFTING, String.valueOf(false)).observe(ProcessLifecycleOwner.get(), new Observer<String>() {
			// Each observer is bound to ProcessLifecycleOwner, so it stays subscribed for the
			// whole process rather than for one screen. Boolean.parseBoolean yields true only for
			// "true" in any case, so null or any other text turns the feature off. The empty catch
			// drops exceptions from the setters, leaving the steps not yet reached unchanged.
			@Override
			public void onChanged(String s) {
				try {
		            timeshiftingEnabled.set(Boolean.parseBoolean(s));
		            // The timeshifting value also drives the recording flag of both the standard
		            // and the kids menu.
		            standardSettings.setRecordingEnabled(Boolean.parseBoolean(s));
		            kidsSettings.setRecordingEnabled(Boolean.parseBoolean(s));
				}
				catch (Exception ex){}
			}
        });
        LoggerAccessor.getLogger().observeValue(KEY_LIVE_RESTART, String.valueOf(true)).observe(ProcessLifecycleOwner.get(), new Observer<String>() {
			@Override
			public void onChanged(String s) {
				try {
		            liveRestartEnabled.set(Boolean.parseBoolean(s));
		            // The live-restart value is copied into the adult-content flag of both menus
		            // as well as into liveRestartEnabled.
		            standardSettings.setAdultContent(Boolean.parseBoolean(s));
		            kidsSettings.setAdultContent(Boolean.parseBoolean(s));
				}
				catch (Exception ex){}
			}
        });
        LoggerAccessor.getLogger().observeValue(KEY_ALT_HOME, String.valueOf(true)).observe(ProcessLifecycleOwner.get(), new Observer<String>() {
			@Override
			public void onChanged(String s) {
				try {
					alternativeHomeEnabled.set(Boolean.parseBoolean(s));
		            homeSettings.setAutoHideEnabled(Boolean.parseBoolean(s));
        			// homeProvider is assigned further down in initialize. A value delivered
        			// before then updates only the flag and homeSettings. Afterwards the enabled
        			// state is recomputed from homeSettings and pushed to the HomeProvider.
        			if (homeProvider != null && homeProvider instanceof HomeProvider) {
	                    homeConfig.enabled = !homeSettings.isAutoHideEnabled();
                        ((HomeProvider)homeProvider).setPreferences(homeConfig);
                    }
				}
				catch (Exception ex){}
			}
        });
        LoggerAccessor.getLogger().observeValue(KEY_ALT_ON_DEMAND, String.valueOf(true)).observe(ProcessLifecycleOwner.get(), new Observer<String>() {
			@Override
			public void onChanged(String s) {
				try {
					alternativeOnDemandEnabled.set(Boolean.parseBoolean(s));
					// Only the standard menu receives the on-demand value; kidsSettings keeps its
					// replay mode.
					standardSettings.setReplayMode(Boolean.parseBoolean(s));
				}
				catch (Exception ex){}
			}
        });

        // Primary home provider
        whitelistProvider = new WhitelistProvider(this, executors, sessionProvider);
        // whitelistProvider and continueWatchingProvider are built first because the home provider
        // takes them. The null argument fills its AvailabilityProvider parameter. homeConfig is
        // the same object that the KEY_ALT_HOME observer later edits and resends.
        homeProvider = new HomeProvider(this, database.getRepository(), contentCache, executors, gaiaApiService, httpClientProvider, sessionProvider, continueWatchingProvider, whitelistProvider, null, homeConfig, profilePreferences, appInfoProvider);
        // Programs of the live channels, from the home provider
        programProvider = new ContentProgramProvider(homeProvider);

        // Device provider
        downloadProvider = new DeviceRepository(this, executors, gaiaApiService, sessionProvider, profilePreferences, appInfoProvider);

        // Volume controller proxy
        AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The AudioManager system service is wrapped for volume control; deviceFeatures is a
        // separate listener built from the application.
        audioController = new AudioVolumeController(audioService);
        deviceFeatures = new LegacyVolumeListener(this);

        // Placeholder images
        placeholderProvider = new PlaceholderImageProvider();
    }

    /**
     * Forces a home refresh by connecting with true, unlike connect(), which passes false.
     */
    public void refreshHome() {
        homeProvider.connect(true);
    }

    @Override
    public ExecutorProvider getPresenterSelector() {
        return appEnvironment;
    }

    @Override
    public void connect() {
        // Connects settings, home and continue watching in that order. sessionProvider is not
        // connected here, although disconnect() disconnects it and onSettingsChanged connects all
        // four.
        homeSettings.connect();
        homeProvider.connect(false);
        continueWatchingProvider.connect();
    }

    @Override
    public void disconnect() {
        homeSettings.disconnect();
        sessionProvider.disconnect();
        homeProvider.disconnect();
        continueWatchingProvider.disconnect();
    }

    @Override
    public void onSettingsChanged(boolean selectedItem) {
        // Reconnects all four components with the same flag, in the order settings, session, home,
        // continue watching.
        homeSettings.connect(selectedItem);
        sessionProvider.connect(selectedItem);
        homeProvider.connect(selectedItem);
        continueWatchingProvider.connect(selectedItem);
    }

    @Override
    public <T extends Provider> T getProvider(Class<T> typeClass) throws MissingServiceException {
        // Matches on the exact requested Class object, so only the listed classes resolve; a
        // subclass or any other type ends in MissingServiceException. The same homeProvider
        // instance answers ContentProvider2, CategoryProvider, ContentDataProvider and
        // LicenseProvider. The cast to T is unchecked, so a wrong pairing surfaces as a
        // ClassCastException in the caller.
        if (typeClass == ContentProvider2.class || typeClass == CategoryProvider.class || typeClass == ContentDataProvider.class) {
            return (T) homeProvider;
        }
        if (typeClass == ApplicationProvider.class) {
            return (T) httpClientProvider;
        }
        if (typeClass == EventLogger.class) {
            return (T) profilePreferences;
        }
        if (typeClass == ProfileProvider.class) {
            return (T) sessionProvider;
        }
        if (typeClass == ErrorReporter.class) {
            return (T) appInfoProvider;
        }
        if (typeClass == PlaybackProvider.class) {
            return (T) sourceProvider;
        }
        if (typeClass == IContinueWatchingProvider.class) {
            return (T) continueWatchingProvider;
        }
        if (typeClass == RecordingProvider2.class) {
            return (T) recordingProvider;
        }
        if (typeClass == PlayPreferences.class) {
            return (T) homeSettings;
        }
        if (typeClass == AppConfig.class) {
            return (T) storeUrlProvider;
        }
        if (typeClass == PlayerVolume.class) {
            return (T) audioController;
        }
        if (typeClass == PlayerCallback.class) {
            return (T) deviceFeatures;
        }
        if (typeClass == DeviceProvider.class) {
            // DeviceProvider is served by the TV database repository itself rather than by a
            // dedicated field.
            return (T) database.getRepository();
        }
        if (typeClass == ImageSignatureProvider.class) {
            return (T) placeholderProvider;
        }
        if (typeClass == DissociateProvider.class) {
            return (T) downloadProvider;
        }
        if (typeClass == LastBroadcastStore.class) {
            return (T) mediaService;
        }
        if (typeClass == PimsProvider.class) {
            return (T) pimsSession;
        }
        if (typeClass == StreamProvider.class) {
            return (T) contentSource;
        }
        if (typeClass == LicenseProvider.class) {
            return (T) homeProvider;
        }
        if (typeClass == ProgramProvider.class) {
            return (T) programProvider;
        }
        if (typeClass == ChannelIdProvider.class) {
            return (T) channelIdProvider;
        }
        if (typeClass == PreferencesProvider.class) {
            return (T) preferencesProvider;
        }
        throw new MissingServiceException(typeClass);
    }

    @Override
    public <T extends ProviderTag> T getConfiguration(Class<T> typeClass) throws MissingClassException {
        if (typeClass == ServerConfig.class) {
            return (T) playConfig;
        }
        if (typeClass == PimsConfig.class) {
            return (T) pimsSettings;
        }
        if (typeClass == MenuProvider.class) {
            // The menu configuration is chosen on every call from the current profile: a kids
            // profile gets kidsSettings and any other profile gets standardSettings, so a cached
            // result can go stale after a profile switch.
            if (KidsModeHelper.isKidsProfile(httpClientProvider.getApplication())) {
                return (T) kidsSettings;
            } else {
                return (T) standardSettings;
            }
        }
        // SourceProvider requests get the content service settings; as in getProvider, unlisted
        // classes throw MissingClassException.
        if (typeClass == SourceProvider.class) {
            return (T) serviceConfig;
        }
        throw new MissingClassException(typeClass);
    }

    public boolean isTimeshiftingEnabled() {
        return timeshiftingEnabled.get();
    }

    public boolean isLiveRestartEnabled() {
        return liveRestartEnabled.get();
    }

    /**
     * Server configuration whose EPG switch and kids store list are read from the remote
     * configuration at call time instead of being stored.
     */
    private class PlayConfig extends ServerConfig {
        private final String playKey = "play_v3";
        private final String kidsStoresKey = "kids_stores_list";

        /**
         * Splits on '|' and trims each piece. StringTokenizer skips empty runs, so "a | b||c"
         * gives [a, b, c], while a blank piece as in "a| |b" leaves an empty string in the middle.
         */
        private List<String> parseList(String list) {
            StringTokenizer tokenizer = new StringTokenizer(list, "|", false);
            List<String> channels = new ArrayList<>();
            while (tokenizer.hasMoreTokens()) {
                channels.add(tokenizer.nextToken().trim());
            }
            return channels;
        }

        @Override
        public @WorkerThread
        boolean useEpgApiForEpg() {
            // Starts false and is read with default "true". A missing key therefore enables the
            // EPG API, but any exception while reading leaves it false.
            boolean enabled = false;

            try {
                enabled = Boolean.parseBoolean(LoggerAccessor.getLogger().getValue(KEY_EPG_CDN, String.valueOf(true)));
            }
            catch (Exception ex) {}

            return enabled;
        }

        @Override
        public List<String> getStringList() {
            // Returns the parsed value of the first kids_stores_list entry in the first play_v3
            // group that has one; with no such group or entry the result is null, not an empty
            // list.
            for (final EntryGroup eg : LoggerAccessor.getLogger().getEvents()) {
                if (TextUtils.equals(eg.name, playKey)) {
                    for (final EntryGroup.EntryItem ei : eg.entries) {
                        if (TextUtils.equals(ei.key, kidsStoresKey)) {
                            return parseList(ei.value);
                        }
                    }
                }
            }
            return null;
        }
    }
}
