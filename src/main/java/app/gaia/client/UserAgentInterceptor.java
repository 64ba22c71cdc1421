package app.gaia.client;

import com.dalrera.android.tv.v2.provider.ApplicationProvider;

import f.h0;
import f.w;

import h.b.c_2;
import h.b.d_2;

import java.io.IOException;
import java.text.Normalizer;

/**
 * Adds a User-Agent header to every request, built from the provider's value with accents
 * stripped.
 */
public class UserAgentInterceptor implements w {

    private static final c_2 LOG = d_2.a(UserAgentInterceptor.class);

    private final ApplicationProvider provider;

    public UserAgentInterceptor(ApplicationProvider provider) {
        this.provider = provider;
    }

    @Override
    public h0 intercept(a_2 chain) throws IOException {
        //strip accents from user agent
        String userAgent = Normalizer.normalize(provider.getUserAgent(), Normalizer.Form.NFD);
        // Dropping every non-ASCII char then leaves only the base letters, so "Télé" becomes
        // "Tele". This matters because OkHttp rejects non-ASCII header values.
        userAgent = userAgent.replaceAll("[^\\p{ASCII}]", "");

        return chain.a(chain.request().f().b("User-Agent", userAgent).a());
    }
}
