package com.dalrera.android.tv.v2.provider;

import android.app.Application;

import okhttp3.OkHttpClient;

/**
 * getClient takes a secure flag and returns the OkHttpClient to use.
 */
public interface ApplicationProvider extends Provider {

    OkHttpClient getClient(boolean secure);

    String getUserAgent();

    boolean isTv();

    boolean isProduction();

    boolean isDebugBuild();

    String getApiKey();

    String getAppName();

    String getBuildNumber();

    String getDeviceModel();

    String getVersionName();

    String getOsVersion();

    Application getApplication();

    String getBaseUrl();

    String getDeviceId();

    String getSerialNumber();

    String getHardwareId();

    String getAppVersion();

    /**
     * Name of the device as its user set it (Bluetooth name), else its model.
     */
    String getBluetoothName();

    boolean isTablet();
}
