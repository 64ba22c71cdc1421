/*
 * Filters what a WebView may open and load. Navigations pass first through an optional
 * UriInterceptor, then through ResourceFilter.isUrlAllowed; refused navigations are sent to an
 * external ACTION_VIEW activity and never load in the WebView. Requests seen by either
 * shouldInterceptRequest overload are checked with isResourceAllowed and, when refused, answered
 * with the filter's substitute response. HostProviderFilter bases both checks on the four host
 * lists of an HttpAuthorizedHostProvider, refusing everything when the provider is null. The
 * remaining overrides only delegate to WebViewClient.
 */
package com.dalrera.android.services.alerting.ui.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrera.android.services.alerting.ui.R;
import com.dalrera.android.services.alerting.ui.api.HttpAuthorizedHostProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.util.Locale;

public class InterceptingWebViewClient extends WebViewClient {

    private static final Logger logger = LoggerFactory.getLogger(InterceptingWebViewClient.class);

    /**
     * Schemes are compared with equalsIgnoreCase, so "HTTPS" matches; schemes such as data, file
     * or about match neither constant and are refused by HostProviderFilter.
     */
    private static final String HTTP_SCHEME = "http";
    private static final String HTTPS_SCHEME = "https";

    /**
     * Used to start the external viewer for refused navigations and to read the string resource of
     * the blocked response.
     */
    @NonNull
    protected final Context context;
    /**
     * When null, neither check runs: every navigation and resource falls through to the
     * WebViewClient defaults.
     */
    @Nullable
    protected final ResourceFilter resourceFilter;
    /**
     * Consulted only for navigations, and before the resource filter.
     */
    @Nullable
    protected final UriInterceptor uriInterceptor;

    /**
     * Wraps the provider in a HostProviderFilter; a null provider still yields a filter, which
     * then blocks every resource and sends every navigation to an external viewer.
     */
    public InterceptingWebViewClient(@NonNull Context context,
                                     @Nullable UriInterceptor uriInterceptor,
                                     @Nullable HttpAuthorizedHostProvider hostProvider) {
        this(context, uriInterceptor, new HostProviderFilter(hostProvider));
    }

    /**
     * Either argument may be null, which turns off that stage of the checks.
     */
    public InterceptingWebViewClient(@NonNull Context context,
                                     @Nullable UriInterceptor uriInterceptor,
                                     @Nullable ResourceFilter resourceFilter) {
        super();

        this.context = context;
        this.resourceFilter = resourceFilter;
        this.uriInterceptor = uriInterceptor;
    }

    /**
     * This and the overrides below, down to onReceivedSslError, only call the superclass, so their
     * behaviour is the WebViewClient default.
     */
    @Override
    public void doUpdateVisitedHistory(@Nullable WebView view, @Nullable String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onFormResubmission(@Nullable WebView view, @Nullable Message dontResend, @Nullable Message resend) {
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onLoadResource(@Nullable WebView view, @Nullable String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageCommitVisible(@Nullable WebView view, @Nullable String url) {
        super.onPageCommitVisible(view, url);
    }

    @Override
    public void onPageFinished(@Nullable WebView view, @Nullable String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(@Nullable WebView view, @Nullable String url, @Nullable Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedClientCertRequest(@Nullable WebView view, @Nullable ClientCertRequest request) {
        super.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedError(@Nullable WebView view, @Nullable WebResourceRequest request, @Nullable WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedError(@Nullable WebView view, int errorCode, @Nullable String description, @Nullable String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(@Nullable WebView view, @Nullable HttpAuthHandler handler, @Nullable String host, @Nullable String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedHttpError(@Nullable WebView view, @Nullable WebResourceRequest request, @Nullable WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(@Nullable WebView view, @Nullable SslErrorHandler handler, @Nullable SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * Used below API 21. Returning the filter's response replaces the resource; returning the
     * superclass result lets the WebView load it normally. A null url skips the check.
     */
    @SuppressWarnings("deprecation")
    @Override
    @Nullable
    public WebResourceResponse shouldInterceptRequest(@Nullable WebView view, @Nullable String url) { // For below API21
        if (url != null && resourceFilter != null && !resourceFilter.isResourceAllowed(Uri.parse(url))) {
            return resourceFilter.buildBlockedResponse(context, Uri.parse(url));
        }
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * API 21 and above: a null request or URL skips filtering, the same as an allowed resource.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(@Nullable WebView view, @Nullable WebResourceRequest request) {

        Uri uri = null;
        if (request != null) {
            uri = request.getUrl();
        }

        // Same rule as the string overload, here using the request's parsed Uri.
        if (resourceFilter != null && uri != null && !resourceFilter.isResourceAllowed(uri)) {
            return resourceFilter.buildBlockedResponse(context, uri);
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideKeyEvent(@Nullable WebView view, @Nullable KeyEvent event) {
        return super.shouldOverrideKeyEvent(view, event);
    }

    /**
     * Returning true stops the WebView from loading the URL itself; the superclass result lets it
     * load.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(@Nullable WebView webView, @Nullable String stringUrl) {
        Uri url = null;
        if (stringUrl != null) {
            url = Uri.parse(stringUrl);
        }

        if (uriInterceptor != null && url != null) {
            if (uriInterceptor.handleUri(url)) {
                return true;
            }
        }

        // A URL refused for the WebView is handed to whatever app handles ACTION_VIEW for it.
        if (resourceFilter != null && url != null && !resourceFilter.isUrlAllowed(url)) {
            // NON predefined authorized host : try to open an external browser
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                // NEW_TASK is needed when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Any failure to start an external app, such as no app handling the URI, is
                // swallowed, and true is still returned so the WebView never loads the refused
                // URL.
                context.startActivity(intent);
            } catch (Exception e) {
            }
            return true;
        }

        // Allowed URL: the WebView loads it itself.
        return super.shouldOverrideUrlLoading(webView, stringUrl);
    }

    /**
     * Filter allowing only the hosts given by a {@link HttpAuthorizedHostProvider}
     */
    public static class HostProviderFilter implements ResourceFilter, UriInterceptor {

        /**
         * Queried on every check, so changes to the lists it returns take effect for the next
         * request.
         */
        @Nullable
        protected final HttpAuthorizedHostProvider hostProvider;

        public HostProviderFilter(@Nullable HttpAuthorizedHostProvider hostProvider) {
            this.hostProvider = hostProvider;
        }

        @Override
        @Nullable
        public WebResourceResponse buildBlockedResponse(@NonNull Context context, @NonNull Uri blockedUri) {
            // The body is the string resource formatted with the blocked URI, served as text/css.
            return new WebResourceResponse("text/css",
                    "UTF-8",
                    new ByteArrayInputStream(context.getResources()
                            .getString(R.string.dalrera_webview_content_not_allowed, blockedUri.toString())
                            .getBytes()));
        }

        @Override
        public boolean isResourceAllowed(@NonNull final Uri uri) {
            final String host = uri.getHost();
            final String scheme = uri.getScheme();

            if (hostProvider != null) {
                final String[] httpsResourceHosts = hostProvider.getHttpsResourceHosts();
                if (HTTPS_SCHEME.equalsIgnoreCase(scheme) && httpsResourceHosts != null && host != null) {
                    for (String h : httpsResourceHosts) {
                        if (matchesHost(host, h)) {
                            return true;
                        }
                    }
                }

                // This list is fetched even for https URIs but is only used when the scheme is
                // http.
                final String[] httpResourceHosts = hostProvider.getHttpResourceHosts();
                if (HTTP_SCHEME.equalsIgnoreCase(scheme) && httpResourceHosts != null && host != null) {
                    for (String h : httpResourceHosts) {
                        if (matchesHost(host, h)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        /**
         * Same rules as isResourceAllowed but using the url lists, so page navigation and
         * sub-resource loading are authorized separately.
         */
        @Override
        public boolean isUrlAllowed(@NonNull Uri uri) {
            final String host = uri.getHost();
            final String scheme = uri.getScheme();

            if (hostProvider != null) {
                final String[] httpsUrlHosts = hostProvider.getHttpsUrlHosts();
                if (HTTPS_SCHEME.equalsIgnoreCase(scheme) && httpsUrlHosts != null && host != null) {
                    for (String h : httpsUrlHosts) {
                        if (matchesHost(host, h)) {
                            return true;
                        }
                    }
                }

                final String[] httpUrlHosts = hostProvider.getHttpUrlHosts();
                if (HTTP_SCHEME.equalsIgnoreCase(scheme) && httpUrlHosts != null && host != null) {
                    for (String h : httpUrlHosts) {
                        if (matchesHost(host, h)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        /**
         * Never consumes a URI.
         */
        @Override
        public boolean handleUri(@NonNull Uri uri) {
            return false;
        }

        /**
         * Case-insensitive suffix match on whole labels. Example: domain "example.com" matches
         * "example.com" and "a.example.com" but not "badexample.com"; domain ".example.com"
         * matches "a.example.com" but not "example.com". Null entries in a list never match.
         * Locale.ROOT keeps lowercasing independent of the device locale.
         */
        private static boolean matchesHost(@NonNull String host, @Nullable String domain) {
            if (domain == null) {
                return false;
            }
            final String h = host.toLowerCase(Locale.ROOT);
            final String d = domain.toLowerCase(Locale.ROOT);
            if (d.isEmpty() || d.startsWith(".")) {
                return h.endsWith(d);
            }
            return h.equals(d) || h.endsWith("." + d);
        }
    }

    /**
     * Handle uris
     */
    public interface UriInterceptor {

        /**
         * Check if the uri is handled or not
         *
         * @param uri uri to handle
         * @return true if the uri is consumed
         */
        boolean handleUri(@NonNull Uri uri);
    }

    /**
     * Filter allowed resources and urls
     */
    public interface ResourceFilter {

        /**
         * Check if the uri is allowed or not to be downloaded
         *
         * @param uri  uri to check
         * @return true if allowed
         */
        boolean isResourceAllowed(@NonNull Uri uri);

        /**
         * Build a response for a resource not allowed
         *
         * @param context context
         * @param uri  blocked uri
         * @return web resource response for blocked uri
         */
        @Nullable
        WebResourceResponse buildBlockedResponse(@NonNull Context context, @NonNull Uri uri);

        /**
         * Check if the url is allowed or not to be opened in the webview
         *
         * @param uri  uri to check
         * @return true if allowed
         */
        boolean isUrlAllowed(@NonNull Uri uri);
    }
}
