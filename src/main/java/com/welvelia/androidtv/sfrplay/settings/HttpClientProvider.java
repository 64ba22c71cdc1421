/*
 * Supplies device identity and HTTP setup to the shared providers. It fixes the TV, production and
 * debug flags, reports the API key and base URL from EnvironmentConfig, builds the user agent once
 * at construction, and creates a new OkHttpClient on each getClient call.
 */
package com.welvelia.androidtv.sfrplay.settings;

import android.app.Application;
import android.os.Environment;

import app.tv.device.reporting.DeviceInfo;

import com.welvelia.androidtv.sfrplay.EnvironmentConfig;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.TimeUnit;

public class HttpClientProvider extends DeviceInfo {

    private final static Logger LOG = LoggerFactory.getLogger(HttpClientProvider.class);

    /**
     * Replaced in the constructor by initUserAgent. With version v, model m and OS release r, the
     * result is "STREAMAPP - v - m - androidtv - Android OS r".
     */
    private String userAgent = "STREAMAPP - undef - undef - undef - Android OS undef";

    private Application appContext;

    public HttpClientProvider(Application application) {
        super(application);
        // Taken from the superclass after super(application), so later calls use the application
        // that DeviceInfo stores.
        this.appContext = super.getApplication();
        initUserAgent();
    }

    private void initUserAgent() {
        String appVersion = super.getVersionName();
        String deviceModele = super.getDeviceModel();
        String deviceOs = "Android OS " + super.getOsVersion();
        userAgent = "STREAMAPP - " + appVersion + " - " + deviceModele + " - androidtv - " + deviceOs;
    }

    @Override
    public boolean isTv() {
        return true;
    }

    @Override
    public boolean isProduction() {
        return false;
    }

    @Override
    public boolean isDebugBuild() {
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
    public String getApiKey() {
        return EnvironmentConfig.getApiKey();
    }

    @Override
    public String getAppName() {
        return appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
    }

    @Override
    public String getBuildNumber() {
        // The build number is the superclass's getAppVersion value, which is separate from the
        // getVersionName value used in the user agent.
        return super.getAppVersion();
    }

    @Override
    public String getBaseUrl() {
        return EnvironmentConfig.getBaseUrl();
    }

    @Override
    public OkHttpClient getClient(final boolean authorized) {
        okhttp3.Cache cacheFile = null;

        // Prefer the external cache when it is available
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            // The external cache dir is chosen when storage is mounted or not removable; otherwise
            // cacheFile stays null and the internal cache dir is used below. Both caches are
            // limited to 100 * 1024 * 1024 = 104,857,600 bytes.
            cacheFile = new okhttp3.Cache(this.appContext.getExternalCacheDir(), 100 * 1024 * 1024);
        }
        if (cacheFile == null) {
            cacheFile = new okhttp3.Cache(this.appContext.getCacheDir(), 100 * 1024 * 1024);
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each call builds a fresh client with a network interceptor and 10-second connect, read
        // and write timeouts.
        builder.addNetworkInterceptor(new StethoInterceptor());
        builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
        ;
        // Only authorized clients get the disk cache; unauthorized ones are built without it, even
        // though a Cache object was created.
        if (authorized) {
            builder.cache(cacheFile);
        }
        return builder.build();
    }
}
