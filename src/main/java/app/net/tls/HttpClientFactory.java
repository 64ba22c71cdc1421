/*
 * Static builders for a URL configuration from the environment base address and for an OkHttp
 * client with fixed timeouts.
 */
package app.net.tls;

import com.welvelia.androidtv.sfrplay.EnvironmentConfig;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * Default network settings of the purchase SDK: the server addresses come from the program's
 * environment configuration, the client is a plain OkHttp client with bounded timeouts.
 */
public class HttpClientFactory {

    /**
     * Applied separately to connect, read and write, so each phase may take up to 30 seconds.
     */
    private static final long TIMEOUT_SECONDS = 30L;

    public static UrlConfig createUrlConfig(boolean online) {
        return new UrlConfig(EnvironmentConfig.getBaseUrl(), online);
    }

    public static OkHttpClient createHttpClient() {
        // Each call builds a new client, and OttApiClient.getInstance compares clients by
        // reference, so calling this twice leads to a new API client.
        return new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }
}
