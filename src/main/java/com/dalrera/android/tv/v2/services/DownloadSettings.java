/*
 * A read-only view of two download preferences: the network policy and a quality flag.
 */
package com.dalrera.android.tv.v2.services;

/**
 * User settings of downloads.
 */
public interface DownloadSettings {

    enum NetworkPolicy {
        WIFI_ONLY, ALL
    }

    NetworkPolicy getNetworkPolicy();

    boolean isAutoHighQuality();
}
