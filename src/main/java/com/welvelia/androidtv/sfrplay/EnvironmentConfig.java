/*
 * Resolves the back-end addresses and API credentials: initialize copies three string resources
 * into static fields, and each getter prefers a system property of the matching key name over
 * them. getValue builds each service address by appending a fixed path segment to getBaseUrl, so
 * every service address follows a base-address override. initialize should run before the getters;
 * until then the base falls back to the built-in default and the key and secret to the empty
 * string.
 */
package com.welvelia.androidtv.sfrplay;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welvelia.android.sfrplay.R;

/**
 * Server addresses of the environment the program runs in. They come from the settings
 * {@code environment_base_url}, {@code environment_api_key} and {@code environment_api_secret}
 * (string resources), which the system property of the same name overrides; each server index of
 * {@link ConfigStrings} is a path under the base address.
 */
public final class EnvironmentConfig {

    public static final String BASE_URL_KEY = "environment_base_url";
    public static final String API_KEY_KEY = "environment_api_key";
    public static final String API_SECRET_KEY = "environment_api_secret";

    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8089/";

    /**
     * Null until initialize runs; getBaseUrl treats null and empty alike and then uses the default
     * base.
     */
    private static String baseUrl;
    private static String apiKey = "";
    private static String apiSecret = "";

    private EnvironmentConfig() {
    }

    /**
     * Reads the settings from the application resources.
     */
    public static synchronized void initialize(@NonNull Context context) {
        baseUrl = context.getString(R.string.environment_base_url);
        apiKey = context.getString(R.string.environment_api_key);
        apiSecret = context.getString(R.string.environment_api_secret);
    }

    @NonNull
    public static synchronized String getBaseUrl() {
        // A property that is unset or empty is ignored here, unlike the key and secret, whose
        // two-argument System.getProperty returns the fallback only when the property is unset.
        String url = System.getProperty(BASE_URL_KEY);
        if (TextUtils.isEmpty(url)) {
            url = TextUtils.isEmpty(baseUrl) ? DEFAULT_BASE_URL : baseUrl;
        }
        // A trailing slash is added when missing, so a base "x" becomes "x/" and the paths
        // appended by getValue need no separator of their own.
        return url.endsWith("/") ? url : url + "/";
    }

    @NonNull
    public static String getApiKey() {
        return System.getProperty(API_KEY_KEY, apiKey);
    }

    @NonNull
    public static String getApiSecret() {
        return System.getProperty(API_SECRET_KEY, apiSecret);
    }

    /**
     * Address of the server of the given {@link ConfigStrings} index; an index that names no
     * server gives the empty string.
     */
    @NonNull
    public static String getValue(int index) {
        // Each case reads getBaseUrl again, so a property set later is seen; for example a base
        // "x" gives "x/vod/" for KEY_INDEX_3.
        switch (index) {
            case ConfigStrings.KEY_INDEX_2:
                return getBaseUrl() + "auth/";
            case ConfigStrings.KEY_INDEX_3:
                return getBaseUrl() + "vod/";
            case ConfigStrings.KEY_INDEX_4:
                return getBaseUrl() + "static/";
            case ConfigStrings.KEY_INDEX_5:
                return getBaseUrl() + "sekai/";
            case ConfigStrings.KEY_INDEX_6:
                return getBaseUrl() + "broker/";
            case ConfigStrings.KEY_INDEX_8:
                return getBaseUrl() + "pims/";
            case ConfigStrings.KEY_INDEX_9:
                return getBaseUrl() + "pages/";
            case ConfigStrings.KEY_INDEX_10:
                return getBaseUrl() + "play/";
            case ConfigStrings.KEY_INDEX_11:
                return getBaseUrl() + "epg/";
            default:
                return "";
        }
    }
}
