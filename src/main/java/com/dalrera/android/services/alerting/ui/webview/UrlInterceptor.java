/*
 * Claims WebView links whose URL starts with a prefix built from a scheme and an authority. A
 * claimed link becomes an alert callback intent built by AlertService, which is dispatched before
 * the hosting activity is finished.
 */
package com.dalrera.android.services.alerting.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import com.dalrera.android.services.alerting.ip.AlertData;
import com.dalrera.android.services.alerting.service.AlertService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlInterceptor {

    private static final Logger logger = LoggerFactory.getLogger(UrlInterceptor.class);
    @NonNull
    private final String urlPrefix;

    public UrlInterceptor(@NonNull final String scheme, @NonNull final String authority) {
        urlPrefix = new Uri.Builder().scheme(scheme).authority(authority).build().toString();
    }

    public boolean handleUrl(
            @NonNull final Activity activity,
            @NonNull final WebView webView,
            @NonNull final AlertData alertData,
            @NonNull final Uri uri
    ) {
        final String url = uri.toString();
        if (url.startsWith(urlPrefix)) {
            final Intent intent = AlertService.buildCallbackIntent(activity, alertData, uri.toString(), 3);
            // With no callback intent the link is left unclaimed, so normal navigation handling
            // goes on.
            if (intent == null) {
                return false;
            }
            AlertService.dispatchIntent(activity, intent);
            // finish is posted to the WebView's handler rather than called here, so it runs after
            // the current WebView callback has returned true.
            webView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
            return true;
        }
        return false;
    }
}
