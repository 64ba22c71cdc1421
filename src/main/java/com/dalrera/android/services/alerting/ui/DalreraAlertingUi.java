package com.dalrera.android.services.alerting.ui;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import app.alerting.AlertingServices;

import com.dalrera.android.services.alerting.ui.api.HttpAuthorizedHostProvider;
import com.dalrera.android.services.alerting.ui.remote.BitmapContentFetcher;
import com.dalrera.android.services.alerting.ui.remote.WebviewContentFetcher;
import com.dalrera.android.services.alerting.ui.webview.UrlInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Alerting Ui services
 */
@Keep
public class DalreraAlertingUi {

    /**
     * Set only by Builder.build(); each build replaces it with a new instance, dropping any bitmap
     * fetcher the previous instance had created.
     */
    private static DalreraAlertingUi instance;
    private static final Logger LOGGER = LoggerFactory.getLogger(DalreraAlertingUi.class);
    private DalreraAlertingUi() {
    }

    /**
     * Get the instance of the Alerting Ui (initialization will have been performed before)
     *
     * @return the current unique instance
     */
    public static DalreraAlertingUi getInstance() {
        // Throws rather than returning null, so callers such as WebViewActivity catch
        // IllegalStateException when build() has not run yet.
        DalreraAlertingUi result = instance;
        if (result == null) {
            throw new IllegalStateException("Acme Services Ui not initialized");
        }
        return result;
    }

    /**
     * Create a builder for current Ui services
     *
     * @return builder
     */
    public static DalreraAlertingUi.Builder newBuilder() {
        return new Builder();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Optional services features ////
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Nullable
    private HttpAuthorizedHostProvider hostProvider = null;

    @Nullable
    private UrlInterceptor urlInterceptor = null;

    /**
     * Created on first use by getBitmapContentFetcher(), not at build time.
     */
    private BitmapContentFetcher bitmapContentFetcher = null;

    /**
     * Get the bitmap content fetcher
     *
     * @return bitmap contentfetcher
     */
    @android.support.annotation.AnyThread
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public synchronized BitmapContentFetcher getBitmapContentFetcher() {
        // Synchronized so concurrent first calls share one fetcher. AlertingServices must already be
        // initialized when this first runs.
        if (bitmapContentFetcher == null) {
            bitmapContentFetcher = new BitmapContentFetcher(AlertingServices.get().getComponents(), AlertingServices.get().getListener());
        }

        return bitmapContentFetcher;
    }

    /**
     * Get the http authorized host provider for webview display
     *
     * @return provider
     */
    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public HttpAuthorizedHostProvider getHostProvider() {
        // Null when the builder got no provider; the webview filter then allows no resource and
        // sends every link outside the WebView.
        return hostProvider;
    }

    /**
     * Get the internal url interceptor
     *
     * @return interceptor
     */
    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public UrlInterceptor getUrlInterceptor() {
        return urlInterceptor;
    }

    /**
     * Build a WebView contentFetcher
     *
     * @return webview content fetcher
     */
    @NonNull
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public WebviewContentFetcher getWebviewContentFetcher() {
        // A new fetcher on every call, unlike the bitmap fetcher, which is cached.
        return new WebviewContentFetcher(AlertingServices.get().getListener());
    }

    /**
     * Builder of the Ui services
     */
    @Keep
    public static class Builder {

        private HttpAuthorizedHostProvider mHostProvider = null;
        private UrlInterceptor mUrlInterceptor = null;

        private Builder() {
        }

        /**
         * Set an optional http host provider to restrict/authorized some content from webview display
         *
         * @param provider host provider
         * @return this builder
         */
        @Keep
        public DalreraAlertingUi.Builder hostProvider(HttpAuthorizedHostProvider provider) {
            mHostProvider = provider;
            return this;
        }

        /**
         * Set an optional interceptor for the urls with the given scheme and authority
         *
         * @param scheme    scheme of the intercepted urls
         * @param authority authority of the intercepted urls
         * @return this builder
         */
        @Keep
        public DalreraAlertingUi.Builder urlInterceptor(@NonNull final String scheme, @NonNull final String authority) {
            // The interceptor is built right away, so calling urlInterceptor again replaces the
            // previous one.
            mUrlInterceptor = new UrlInterceptor(scheme, authority);
            return this;
        }

        /**
         * Finish building the Ui services
         */
        @Keep
        public void build() {
            // AlertingServices must be initialized before the UI services; otherwise an
            // IllegalStateException is thrown and no instance is created.
            try {
                AlertingServices.get();
            } catch (IllegalStateException e) {
                throw new IllegalStateException("");
            }

            // Builder values are copied in, so later changes to this builder do not affect the
            // built instance.
            DalreraAlertingUi.instance = new DalreraAlertingUi();
            DalreraAlertingUi.instance.hostProvider = mHostProvider;
            DalreraAlertingUi.instance.urlInterceptor = mUrlInterceptor;
        }
    }
}
