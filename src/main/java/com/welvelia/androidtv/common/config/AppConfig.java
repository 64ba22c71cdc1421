/*
 * Extends the base config provider with legal and licenses URLs, a feature switch, item limits and
 * the About preferences resource.
 */
package com.welvelia.androidtv.common.config;

import com.dalrera.android.tv.v2.provider.ConfigProvider;

public interface AppConfig extends ConfigProvider {
    String getLegalUrl();
    String getLicensesUrl();

    boolean isFeatureEnabled();

    int getMaxItems();

    int getPageSize();

    int getAboutResource();
}
