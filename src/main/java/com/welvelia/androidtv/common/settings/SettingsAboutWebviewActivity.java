package com.welvelia.androidtv.common.settings;

import android.os.Bundle;
import android.support.annotation.g0;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.webkit.WebView;

import com.welvelia.androidtv.common.AppResources;

import h.b.c_2;
import h.b.d_2;

public class SettingsAboutWebviewActivity extends FragmentActivity {

    private final static c_2 LOG = d_2.a(SettingsAboutWebviewActivity.class);

    /**
     * Both extras are optional; when one is missing, that step is skipped.
     */
    public static String EXTRA_URL = "key_url";
    public static String EXTRA_BACKGROUND = "key_background";
    WebView webView;

    @Override
    protected void onCreate(@g0 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.androidtv_settings_about_webview);

        webView = (WebView) findViewById(AppResources.Id.webview);

        if (getIntent().hasExtra(EXTRA_BACKGROUND)) {
            // The extra holds a color resource id, not a color value, so it is resolved here; 0 is
            // only the fallback and is never read, because hasExtra was checked first.
            int color = getIntent().getIntExtra(EXTRA_BACKGROUND, 0);
            int color_final = ContextCompat.getColor(getApplicationContext(), color);
            webView.setBackgroundColor(color_final);
        }

        if (getIntent().hasExtra(EXTRA_URL)) {
            String url = getIntent().getStringExtra(EXTRA_URL);
            webView.loadUrl(url);
        }
    }
}
