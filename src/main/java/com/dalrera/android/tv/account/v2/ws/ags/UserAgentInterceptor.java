/*
 * OkHttp interceptor that gives every outgoing request the User-Agent supplied by
 * ApplicationProvider, then continues the chain with the modified copy.
 */
package com.dalrera.android.tv.account.v2.ws.ags;

import com.dalrera.android.tv.v2.provider.ApplicationProvider;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

public class UserAgentInterceptor implements Interceptor {
    private static final Logger LOG = LoggerFactory.getLogger(UserAgentInterceptor.class);

    private final ApplicationProvider httpProvider;

    public UserAgentInterceptor(ApplicationProvider httpProvider) {
        this.httpProvider = httpProvider;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // header replaces any existing User-Agent rather than adding a second one, and
        // getUserAgent is read on each request, so a changed value applies to later calls.
        Request requestWithUserAgent = originalRequest.newBuilder()
                .header("User-Agent", httpProvider.getUserAgent())
                .build();
        return chain.proceed(requestWithUserAgent);
    }
}
