package com.welvelia.androidtv.sfrplay.settings;

import android.app.Application;
import android.os.Environment;

import app.tv.device.reporting.DeviceInfo;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import f.b0;

import h.b.c_2;
import h.b.d_2;

import java.util.concurrent.TimeUnit;

/**
 * Network settings and the HTTP client for the app. The user agent is built once, at construction.
 */
public class HttpClientProvider extends DeviceInfo {

    private final static c_2 LOG = d_2.a(HttpClientProvider.class);

    private String userAgent = "STREAMAPP - undef - undef - undef - Android OS undef";

    private Application appContext;

    public HttpClientProvider(Application application) {
        super(application);
        this.appContext = super.getApplication();
        initUserAgent();
    }

    private void initUserAgent() {
        String appVersion = super.getVersionName();
        String deviceModele = super.getDeviceModel();
        String deviceOs = "Android OS " + super.getOsVersion();
        // Example: "STREAMAPP - 3.2 - ModelX - androidtv - Android OS 9".
        userAgent = "STREAMAPP - " + appVersion + " - " + deviceModele + " - androidtv - " + deviceOs;
    }

    @Override
    public boolean isLoggingEnabled() {
        return true;
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public boolean isRetryEnabled() {
        return false;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public String getVersionName() {
        return super.getVersionName();
    }

    @Override
    public b0 createClient(final boolean authorized) {
        f.c_2 cacheFile = null;

        // Prefer the external cache when it is available
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            // 100 * 1024 * 1024 = 104,857,600 bytes, which is 100 MiB.
            cacheFile = new f.c_2(this.appContext.getExternalCacheDir(), 100 * 1024 * 1024);
        }
        if (cacheFile == null) {
            cacheFile = new f.c_2(this.appContext.getCacheDir(), 100 * 1024 * 1024);
        }
        b0.b_2 builder = new b0.b_2();
        builder.b(new StethoInterceptor());
        builder.b(10, TimeUnit.SECONDS)
                .d(10, TimeUnit.SECONDS)
                .e(10, TimeUnit.SECONDS)
                .a(true)
                .b(true)
        ;
        // The disk cache is attached only to authorized clients.
        if (authorized) {
            builder.a(cacheFile);
        }
        return builder.a();
    }
}
