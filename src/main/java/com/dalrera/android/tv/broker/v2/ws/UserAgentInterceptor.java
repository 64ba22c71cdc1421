/*
 * OkHttp interceptor that gives every outgoing request a fixed User-Agent header before passing it
 * on down the chain.
 */
package com.dalrera.android.tv.broker.v2.ws;

import com.dalrera.android.tv.v2.provider.ApplicationProvider;

import okhttp3.Response;
import okhttp3.Interceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

public class UserAgentInterceptor implements Interceptor {
    private static final Logger logger = LoggerFactory.getLogger(UserAgentInterceptor.class);

    private final ApplicationProvider provider;

    public UserAgentInterceptor(ApplicationProvider provider) {
        this.provider = provider;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any existing User-Agent value instead of adding a second one; OkHttp
        // requests are immutable, so the rebuilt copy is what proceeds.
        return chain.proceed(
                chain.request()
                        .newBuilder()
                        .header("User-Agent", "SFRWebkitLauncher")
                        .build()
        );
    }
}
