/*
 * Builds the HTTP header maps sent with API requests from values held by a ProfileProvider.
 * getHeaders and getBasicHeaders read the provider, while createHeaders assembles the map from
 * plain strings, so it can be called without a provider. Each call returns a fresh HashMap that
 * the caller may change.
 */
package api.model;

import android.support.annotation.Nullable;
import android.support.annotation.AnyThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.provider.ProfileProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class RequestHeaders {

    private static final Logger LOGGER = LoggerFactory.getLogger(RequestHeaders.class);

    private static final String DEVICE = "device";

    private static final String APP = "app";

    private static final String MOBILE_TOKEN = "mobileToken";

    private static final String TOKEN = "token";

    private static final String CAS_TOKEN = "casToken";

    private static final String MOBILE_TOKEN_TYPE = "mobileTokenType";

    private static final String TOKEN_TYPE = "tokenType";

    /**
     * Marked for worker threads, unlike getBasicHeaders, because it also asks the provider for the
     * session token.
     */
    @WorkerThread
    public static Map<String, String> getHeaders(ProfileProvider profileProvider) {
        return createHeaders(profileProvider.getApp(),
                profileProvider.getDevice(),
                profileProvider.getSessionToken()
        );
    }

    @AnyThread
    public static Map<String, String> getBasicHeaders(ProfileProvider profileProvider) {
        final Map<String, String> headers = new HashMap<>();
        headers.put(APP, profileProvider.getApp());
        headers.put(DEVICE, profileProvider.getDevice());
        return headers;
    }

    public static Map<String, String> createHeaders(String app, String device, @Nullable String token) {
        Map<String, String> headers = new HashMap<>();
        headers.put(APP, app);
        headers.put(DEVICE, device);

        // TextUtils.isEmpty treats null and "" alike, so createHeaders("a", "d", "") yields two
        // entries and no token key.
        if (!TextUtils.isEmpty(token)) {
            headers.put(TOKEN, token);
        }

        return headers;
    }
}
