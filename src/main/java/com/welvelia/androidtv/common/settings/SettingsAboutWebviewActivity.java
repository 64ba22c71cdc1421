/*
 * Shows a single WebView that can take a background color resource and a URL from the launching
 * intent; either extra can be left out.
 */
package com.welvelia.androidtv.common.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.webkit.WebView;

import com.welvelia.androidtv.common.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsAboutWebviewActivity extends FragmentActivity {

    private final static Logger LOG = LoggerFactory.getLogger(SettingsAboutWebviewActivity.class);

    public static String EXTRA_URL = "key_url";
    public static String EXTRA_BACKGROUND = "key_background";
    WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.androidtv_settings_about_webview);

        webView = (WebView) findViewById(R.id.webview);

        if (getIntent().hasExtra(EXTRA_BACKGROUND)) {
            // hasExtra guarantees the value is present, so the 0 default is not used here; the
            // value is a color resource id resolved through ContextCompat.
            int color = getIntent().getIntExtra(EXTRA_BACKGROUND, 0);
            int color_final = ContextCompat.getColor(getApplicationContext(), color);
            webView.setBackgroundColor(color_final);
        }

        // Without a URL extra, the WebView stays blank.
        if (getIntent().hasExtra(EXTRA_URL)) {
            String url = getIntent().getStringExtra(EXTRA_URL);
            webView.loadUrl(url);
        }
    }
}
