package com.dalrera.android.services.alerting.ui.remote;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;

import com.dalrera.android.services.alerting.ui.remote.converter.PlainTextConverterFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import okhttp3.OkHttpClient;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

/**
 * This class is responsible for fetching text resources from Web.
 */
public final class WebviewContentFetcher {

    /**
     * Logger
     */
    private final static Logger LOG = LoggerFactory.getLogger(WebviewContentFetcher.class);

    /**
     * Retrofit instance
     */
    private Retrofit retrofit = null;

    /**
     * Client builder
     */
    @Nullable
    private final OkHttpClient.Builder clientBuilder;

    /**
     * Create a web content fetcher
     * @param clientBuilder OkHttpClient.Builder used to create a retrofit instance
     */
    public WebviewContentFetcher(@Nullable OkHttpClient.Builder clientBuilder) {
        this.clientBuilder = clientBuilder;
    }

    /**
     * Retrofit service interface
     */
    public interface WebviewContentService {

        /**
         * Fetch a web content
         * @param url url
         * @param userAgent user-agent
         * @return Call instance
         */
        @GET
        Call<String> fetchWebContent(@Url String url, @Header("User-Agent") String userAgent);

    }

    /**
     * Retrofit instance provider
     * @return Retrofit instance
     */
    @NonNull
    private Retrofit getRetrofit() {
        // Lazily built and not synchronized, like BitmapContentFetcher; concurrent first calls may
        // each build an instance.
        if (retrofit == null) {
            OkHttpClient.Builder clientBuilderTmp = clientBuilder;
            if (clientBuilderTmp == null) {
                clientBuilderTmp = new OkHttpClient.Builder();
            }

            retrofit = new Retrofit.Builder()
                    .baseUrl("https://www.portal.example/") // dummy baseUrl
                    .addConverterFactory(new PlainTextConverterFactory())
                    .client(clientBuilderTmp.build())
                    .build();
        }
        return retrofit;
    }

    /**
     * Download web content
     * @param context context
     * @param url url
     * @return Content got
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public String getWebContent(@NonNull Context context, @NonNull String url) {
        String result = null;

        try {
            // WebSettings.getDefaultUserAgent needs API 17, hence @TargetApi. The request is sent
            // with the WebView's user agent. The call is blocking, so it must not run on the main
            // thread.
            Call<String> call = getRetrofit().create(WebviewContentService.class).fetchWebContent(url, WebSettings.getDefaultUserAgent(context));
            Response<String> response = call.execute();
            if (response.isSuccessful()) {
                // Any IOException or HTTP error status gives null; the body comes back as a String
                // through PlainTextConverterFactory.
                result = response.body();
            }
        } catch (IOException e) {
            // Ignore
        }

        return result;
    }
}
