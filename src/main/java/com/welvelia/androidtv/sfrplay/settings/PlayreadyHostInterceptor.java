/*
 * OkHttp interceptor that rewrites the host of any request whose full URL contains "RightsManager"
 * to the development license host and keeps the rest of the URL; all other requests pass through
 * unchanged.
 */
package com.welvelia.androidtv.sfrplay.settings;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

import java.io.IOException;

class PlayreadyHostInterceptor implements Interceptor {

    final HttpClientProvider provider;

    PlayreadyHostInterceptor(HttpClientProvider provider) {
        this.provider = provider;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        // Route the rights manager calls to the development license host
        if (request.url().url().toString().contains("RightsManager")) {
            // The match is a case-sensitive substring test over the whole URL, query included.
            HttpUrl hostUrl = request.url().newBuilder().host("playready-dev.example").build();
            request = request.newBuilder().url(hostUrl).build();
        }
        return chain.proceed(request);
    }
}
