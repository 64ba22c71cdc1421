package com.welvelia.androidtv.sfrplay.settings;

import f.f0;
import f.h0;
import f.v;
import f.w;

import java.io.IOException;

/**
 * Rewrites the host of requests whose path contains "RightsManager". All other requests pass
 * through unchanged.
 */
class PlayreadyHostInterceptor implements w {

    final HttpClientProvider provider;

    PlayreadyHostInterceptor(HttpClientProvider provider) {
        this.provider = provider;
    }

    @Override
    public h0 intercept(w.a_2 chain) throws IOException {
        f0 request = chain.request();

        // Route the rights manager calls to the development license host
        if (request.h().v().toString().contains("RightsManager")) {
            // Only the host changes. The scheme, path and query are kept.
            v hostUrl = request.h().j().k("playready-dev.example").a();
            request = request.f().a(hostUrl).a();
        }
        return chain.a(request);
    }
}
