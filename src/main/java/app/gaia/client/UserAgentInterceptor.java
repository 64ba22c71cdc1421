/*
 * Rewrites the User-Agent header of each outgoing request to an ASCII-only form of the provider's
 * user agent, replacing any existing value.
 */
package app.gaia.client;

import com.dalrera.android.tv.v2.provider.ApplicationProvider;

import okhttp3.Response;
import okhttp3.Interceptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.text.Normalizer;

public class UserAgentInterceptor implements Interceptor {

    private static final Logger LOG = LoggerFactory.getLogger(UserAgentInterceptor.class);

    private final ApplicationProvider provider;

    public UserAgentInterceptor(ApplicationProvider provider) {
        this.provider = provider;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        //strip accents from user agent
        String userAgent = Normalizer.normalize(provider.getUserAgent(), Normalizer.Form.NFD);
        // After NFD splits accented letters into a base letter plus a combining mark, this drops
        // every non-ASCII code point: "é" becomes "e", while letters with no decomposition, such
        // as "ß", vanish.
        userAgent = userAgent.replaceAll("[^\\p{ASCII}]", "");

        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
