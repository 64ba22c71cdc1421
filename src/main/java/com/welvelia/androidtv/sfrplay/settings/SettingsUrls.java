/*
 * Provides settings resources and the legal and licensing page URLs. Both URLs are built from a
 * string resource format. The format is filled with a server address from EnvironmentConfig, the
 * package name without its dev suffix, the installed major and minor version, and a lowercase
 * country code.
 */
package com.welvelia.androidtv.sfrplay.settings;

import com.dalrera.android.services.common.api.data.Version;
import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.welvelia.android.sfrplay.R;
import com.welvelia.androidtv.common.config.AppConfig;
import com.welvelia.androidtv.sfrplay.EnvironmentConfig;
import com.welvelia.androidtv.sfrplay.content.KidsModeHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Locale;

public class SettingsUrls implements AppConfig {

    private final static Logger LOG = LoggerFactory.getLogger(SettingsUrls.class);

    private static final String DEV_SUFFIX = ".dev";
    private ApplicationProvider applicationProvider;

    /**
     * The tv settings url format (legacy)
     */
    private static final int TV_SETTINGS_URL_LEGACY = R.string.tv_settings_url_legacy;

    /**
     * The tv settings url format (licensing)
     */
    private static final int TV_SETTINGS_URL_LICENSING = R.string.tv_settings_url_licensing;

    SettingsUrls(ApplicationProvider httpClientProvider) {
        applicationProvider = httpClientProvider;
    }

    private String getCountryCode() {
        // Locale.FRANCE gives country "FR", which is lowercased to "fr" whatever the device locale
        // is.
        return Locale.FRANCE.getCountry().toLowerCase(Locale.FRANCE);
    }

    private String getBasePackageName() {

        // Extract base package name without .dev suffix
        String basePackageName = applicationProvider.getApplication().getPackageName();
        // Strips one trailing ".dev", so "a.b.c.dev" becomes "a.b.c" and dev builds produce the
        // same URLs; a null package name passes through unchanged.
        if ((basePackageName != null) && basePackageName.endsWith(DEV_SUFFIX)) {
            basePackageName = basePackageName.substring(0, basePackageName.length() - DEV_SUFFIX.length());
        }

        return basePackageName;
    }

    @Override
    public int getPageSize() {
        // Returns an XML resource id holding the default remote configuration values, not a count.
        return R.xml.firebase_remote_config_defaults;
    }

    @Override
    @Deprecated
    public int getMaxItems() {
        // Returns a drawable id chosen from the current profile: the kids background for kids
        // profiles and the default dark background otherwise.
        return KidsModeHelper.isKidsProfile(applicationProvider.getApplication())
                ? R.drawable.kids_background
                : R.drawable.play_background_default_dark;
    }

    @Override
    public int getAboutResource() {
        return R.xml.play_settings_about_fragment;
    }

    @Override
    public String getLegalUrl() {
        // Retrieve application version
        Version version = Version.fromInstalledPackage(applicationProvider.getApplication());

        // Build URL
        if (version != null) {
            // The format arguments are: server address 9, base package, major, minor and country.
            // The resource format must consume them in that order. Locale.US keeps the number
            // formatting stable.
            return String.format(Locale.US, applicationProvider.getApplication().getString(TV_SETTINGS_URL_LEGACY), EnvironmentConfig.getValue(9), getBasePackageName(), version.majorNumber, version.minorNumber, getCountryCode());
        }

        // null when the installed version cannot be read, so callers must handle a missing URL.
        return null;
    }

    @Override
    public String getLicensesUrl() {
        // Retrieve application version
        Version version = Version.fromInstalledPackage(applicationProvider.getApplication());

        // Build URL
        if (version != null) {
            // Same arguments, in the same order, as getLegalUrl, applied to the licensing format
            // resource.
            return String.format(Locale.US, applicationProvider.getApplication().getString(TV_SETTINGS_URL_LICENSING), EnvironmentConfig.getValue(9), getBasePackageName(), version.majorNumber, version.minorNumber, getCountryCode());
        }

        return null;
    }

    @Override
    public boolean isFeatureEnabled() {
        return false;
    }
}
