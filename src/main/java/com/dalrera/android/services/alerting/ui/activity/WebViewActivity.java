/*
 * Shows an alert's web page in a WebView, or closes when there is nothing to show. Each onStart
 * wires the optional close button, finds and configures the WebView once per activity instance,
 * then calls loadContent on the current intent. configureWebView installs an
 * InterceptingWebViewClient whose host filter and URL interceptor come from the DalreraAlertingUi
 * singleton. onNewIntent only swaps the intent, so the next onStart reloads with the new alert.
 * Alerts without a web view URL go to onAlertData and the activity finishes.
 */
package com.dalrera.android.services.alerting.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalrera.android.services.alerting.ip.AlertData;
import com.dalrera.android.services.alerting.service.AlertService;
import com.dalrera.android.services.alerting.ui.DalreraAlertingUi;
import com.dalrera.android.services.alerting.ui.R;
import com.dalrera.android.services.alerting.ui.webview.InterceptingWebViewClient;
import com.dalrera.android.services.alerting.ui.webview.UrlInterceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity that display a webview from an Alert data if we have a received an Alert with a webviewUrl.<br/>
 * {@link #onAlertData(AlertData)} will be called if the received alert has no webview url.
 */
public class WebViewActivity extends AppCompatActivity {

    private static final Logger logger = LoggerFactory.getLogger(WebViewActivity.class);
    /**
     * Optional HTML string extra; when present it is shown with the alert URL as base and history
     * URL instead of fetching that URL.
     */
    public static final String WEBVIEW_DATA_EXTRA = "com.dalrera.services.alerting.ui.webview.data";

    /**
     * Stays null until the first onStart finds the view in the layout; later onStart calls reuse
     * it and skip configureWebView.
     */
    private WebView webView = null;
    /**
     * Set by loadContent from the latest intent and read by the URI interceptor when a link is
     * followed; while null the interceptor declines every URI.
     */
    private AlertData alertData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dalrera_alerting_ui_webview_notification);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onStart reads getIntent(), so without this a new alert delivered to a running instance
        // would reload the old one.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        View v = findViewById(R.id.dalrera_alerting_webview_close);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // The local variable shadows the field; the field is only set once the view is found and
        // configured.
        if (webView == null) {
            WebView webView = (WebView) findViewById(R.id.dalrera_alerting_webview);
            if (webView != null) {
                configureWebView(webView);
                this.webView = webView;
            } else {
                // No webview in this layout
                finish();
                return;
            }
        }

        // False covers both a missing alert and an alert with no web view URL, so either case
        // closes the activity.
        if (!loadContent(getIntent())) {
            finish();
        }
    }

    /**
     * Returns true only when the intent carries an alert with a web view URL. Example: URL set and
     * data extra set gives loadDataWithBaseURL; URL set and no extra gives loadUrl; URL null calls
     * onAlertData and returns false.
     */
    protected boolean loadContent(@NonNull Intent intent) {

        AlertData alertData = AlertService.getAlertData(intent);
        if (alertData != null) {
            this.alertData = alertData;
            final String webviewUrl = alertData.getWebviewUri();
            final String webviewData = intent.getStringExtra(WEBVIEW_DATA_EXTRA);
            if (webviewUrl != null) {
                if (webviewData != null) {
                    // The base URL lets relative links in the supplied HTML resolve against the
                    // alert URL.
                    webView.loadDataWithBaseURL(webviewUrl, webviewData, "text/html", "utf-8", webviewUrl);
                } else {
                    webView.loadUrl(webviewUrl);
                }
                return true;
            }

            // Fire alerting data
            onAlertData(alertData);
        }

        return false;
    }

    /**
     * Runs once per WebView, from the first onStart that finds it.
     */
    protected void configureWebView(@NonNull final WebView webView) {

        WebSettings settings = webView.getSettings();

        // Restrict things
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setPluginState(WebSettings.PluginState.OFF);

        /* For properly working viewport */
        settings.setUseWideViewPort(true);

        // Removes any JavaScript objects registered under these two names so page scripts cannot
        // reach them.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        // getInstance throws IllegalStateException when the UI services were never built; the
        // catch below then leaves the WebView with its default client, so no host filtering or
        // interception is installed.
        try {
            InterceptingWebViewClient.ResourceFilter hostFilter = new InterceptingWebViewClient
                    .HostProviderFilter(DalreraAlertingUi.getInstance().getHostProvider());

            InterceptingWebViewClient.UriInterceptor uriInterceptor =
                    new InterceptingWebViewClient.UriInterceptor() {
                @Override
                public boolean handleUri(@NonNull Uri uri) {
                    // The singleton is read again on every URI, and an uninitialized singleton
                    // just means the URI is not consumed.
                    try {
                        UrlInterceptor urlInterceptor = DalreraAlertingUi.getInstance().getUrlInterceptor();
                        if (urlInterceptor != null && alertData != null) {
                            return urlInterceptor.handleUrl(WebViewActivity.this, webView, alertData, uri);
                        }
                    } catch (IllegalStateException e) {
                    }
                    // Not consumed, so InterceptingWebViewClient goes on to the host check.
                    return false;
                }
            };

            // The client gets both this interceptor and the host filter; errors reported through
            // this callback close the activity.
            webView.setWebViewClient(new InterceptingWebViewClient(WebViewActivity.this, uriInterceptor, hostFilter) {

                /**
                 * Close the activity when a loading error occurs
                 */
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    finish();
                }
            });

        } catch (IllegalStateException e) {
        }
    }

    /**
     * Fired when an Alert without webview url has been received<br/>
     * You can override this method to be notified about the alert data<br/>
     * This method is called from Activity onStart()
     *
     * @param alertData data received
     */
    protected void onAlertData(@NonNull final AlertData alertData) {

    }
}
