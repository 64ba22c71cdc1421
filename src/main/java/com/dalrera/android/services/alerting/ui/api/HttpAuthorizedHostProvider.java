package com.dalrera.android.services.alerting.ui.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

/**
 * Provides the hosts allowed in the alerting webview (a host matches when it is one of them or one of their subdomains)
 */
@Keep
public interface HttpAuthorizedHostProvider {

    /**
     * Get some domain hosts whose http urls may be opened in the webview
     *
     * @return array of authorized hosts (or null)
     */
    @Nullable @UiThread String[] getHttpUrlHosts();

    /**
     * Get some domain hosts from which http resources may be loaded in the webview
     *
     * @return array of authorized hosts (or null)
     */
    @Nullable @UiThread String[] getHttpResourceHosts();

    /**
     * Get some domain hosts whose https urls may be opened in the webview
     *
     * @return array of authorized hosts (or null)
     */
    @Nullable @UiThread String[] getHttpsUrlHosts();

    /**
     * Get some domain hosts from which https resources may be loaded in the webview
     *
     * @return array of authorized hosts (or null)
     */
    @Nullable @UiThread String[] getHttpsResourceHosts();
}
