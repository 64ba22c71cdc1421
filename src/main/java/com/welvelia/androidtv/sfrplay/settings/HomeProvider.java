/*
 * Subclass of TvProviderFacade that passes every constructor argument through unchanged and
 * re-declares setPreferences, so BaseApplication can push an updated PlayerPreferences after the
 * remote home setting changes.
 */
package com.welvelia.androidtv.sfrplay.settings;

import android.app.Application;
import android.support.annotation.Nullable;

import app.cache.executor.ExecutorProvider;
import app.gaia.client.GaiaApiClient;
import app.home.provider.TvProviderFacade;
import app.tv.mapper.ContentCache;
import app.tv.mapping.TvRepository;
import api.settings.PlayerPreferences;

import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.AvailabilityProvider;
import com.dalrera.android.tv.v2.provider.ContentRightsProvider;
import com.dalrera.android.tv.v2.provider.ErrorReporter;
import com.dalrera.android.tv.v2.provider.EventLogger;
import com.dalrera.android.tv.v2.provider.IContinueWatchingProvider;
import com.dalrera.android.tv.v2.provider.ProfileProvider;

/**
 * Play specific HomeProvider
 * Allows the home's player preferences to be updated
 */
public class HomeProvider extends TvProviderFacade {

    /**
     * Arguments go to the superclass in the same order; BaseApplication passes null for
     * availabilityProvider.
     */
    public HomeProvider(Application application, TvRepository repository, ContentCache contentCache, ExecutorProvider presenterSelector, GaiaApiClient gaiaApiService, ApplicationProvider httpClientProvider, ProfileProvider sessionProvider, @Nullable IContinueWatchingProvider continueWatchingProvider, @Nullable ContentRightsProvider contentRightsProvider, AvailabilityProvider availabilityProvider, @Nullable PlayerPreferences playerPreferences, EventLogger profileProvider, ErrorReporter appInfoProvider) {
        super(application, repository, contentCache, presenterSelector, gaiaApiService, httpClientProvider, sessionProvider, continueWatchingProvider, contentRightsProvider, availabilityProvider, playerPreferences, profileProvider, appInfoProvider);
    }

    /**
     * Delegates straight to the superclass. BaseApplication calls it with the same homeConfig
     * object it has just mutated, after recomputing enabled.
     */
    @Override
    public void setPreferences(PlayerPreferences playerPreferences) {
        super.setPreferences(playerPreferences);
    }
}
