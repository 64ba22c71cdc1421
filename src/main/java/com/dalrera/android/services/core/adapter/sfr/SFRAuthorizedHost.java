/*
 * Supplies fixed lists of dot-prefixed host suffixes, grouped by scheme (HTTP or HTTPS) and by use
 * (page URLs or resources). Each HTTP list is a subset of the matching HTTPS list. The resource
 * lists add the static content host to the URL lists.
 */
package com.dalrera.android.services.core.adapter.sfr;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.dalrera.android.services.alerting.ui.api.HttpAuthorizedHostProvider;

@Keep
public class SFRAuthorizedHost implements HttpAuthorizedHostProvider {

    /**
     * Main host
     */
    private static final String HOST_SFR = ".operator.example";

    /**
     * Secondary brand host
     */
    private static final String HOST_RED = ".lowcost-operator.example";

    /**
     * Content delivery host
     */
    private static final String HOST_CDN = ".media-operator.example";

    /**
     * Static content host
     */
    private static final String HOST_STATIC = ".static-operator.example";

    /**
     * Valid HTTPS url hosts
     */
    private final String[] SFR_HTTPS_URL_HOSTS = {
            HOST_SFR,
            HOST_RED,
            HOST_CDN
    };

    /**
     * Valid HTTP url hosts
     */
    private final String[] SFR_HTTP_URL_HOSTS = {
            HOST_CDN
    };

    /**
     * Valid HTTPS resource hosts
     */
    private final String[] SFR_HTTPS_RESOURCE_HOSTS = {
            HOST_SFR,
            HOST_RED,
            HOST_CDN,
            HOST_STATIC
    };

    /**
     * Valid HTTP resource hosts
     */
    private final String[] SFR_HTTP_RESOURCE_HOSTS = {
            HOST_CDN,
            HOST_STATIC
    };

    @Override
    @Nullable
    public String[] getHttpUrlHosts() {
        // Returns the same array instance on every call, never a copy. The same holds for the
        // other three getters, so any change a caller makes to an array is seen by all later
        // callers.
        return SFR_HTTP_URL_HOSTS;
    }

    @Override
    @Nullable
    public String[] getHttpsUrlHosts() {
        // Never returns null, despite the annotation.
        return SFR_HTTPS_URL_HOSTS;
    }

    @Override
    @Nullable
    public String[] getHttpResourceHosts() {
        return SFR_HTTP_RESOURCE_HOSTS;
    }

    @Override
    @Nullable
    public String[] getHttpsResourceHosts() {
        return SFR_HTTPS_RESOURCE_HOSTS;
    }
}
