/*
 * Builds the query maps for two kinds of report. Both start from a common map of token, profile,
 * device, OS, app version, player, domain and caller extras, then add their own keys. Values come
 * from the providers at call time, and every insertion goes through put, which skips nulls.
 */
package app.report;

import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.provider.ApplicationProvider;
import com.dalrera.android.tv.v2.provider.ProfileProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Query parameters of the audience reports: "alive" reports of a VOD or replay being watched and
 * "status" reports of a live channel. Null values are left out.
 */
public final class ReportParams {

    private ReportParams() {
    }

    public static Map<String, String> buildAliveParams(ApplicationProvider applicationProvider, ProfileProvider profileProvider,
                                                       String token, String contentId, String parentId, String title,
                                                       long positionMs, long durationMs, String player, String domain,
                                                       @Nullable Map<String, String> extras) {
        // Extras are merged into the common map first, so content_id, parent_id, title, position
        // and duration, put afterwards, replace any extra with the same key.
        Map<String, String> params = buildCommonParams(applicationProvider, profileProvider, token, player, domain, extras);
        put(params, "content_id", contentId);
        put(params, "parent_id", parentId);
        put(params, "title", title);
        // Times go out as whole seconds, truncated: 90,500 ms gives "90" and 999 ms gives "0".
        put(params, "position", String.valueOf(positionMs / 1000));
        put(params, "duration", String.valueOf(durationMs / 1000));
        return params;
    }

    public static Map<String, String> buildStatusParams(ApplicationProvider applicationProvider, ProfileProvider profileProvider,
                                                        String token, String channelCode, String player, String domain,
                                                        @Nullable Map<String, String> extras) {
        Map<String, String> params = buildCommonParams(applicationProvider, profileProvider, token, player, domain, extras);
        // channel is added after the extras, so it wins over an extra named channel.
        put(params, "channel", channelCode);
        return params;
    }

    private static Map<String, String> buildCommonParams(ApplicationProvider applicationProvider, ProfileProvider profileProvider,
                                                         String token, String player, String domain,
                                                         @Nullable Map<String, String> extras) {
        // A HashMap, so the order of the parameters is not fixed.
        Map<String, String> params = new HashMap<>();
        put(params, "token", token);
        put(params, "profile", profileProvider.getCurrentProfileId());
        put(params, "device", applicationProvider.getDeviceModel());
        put(params, "os", applicationProvider.getOsVersion());
        put(params, "app_version", applicationProvider.getVersionName());
        put(params, "player", player);
        put(params, "domain", domain);
        // Extras come after the fixed common keys, so an extra named token or device replaces the
        // provider value; null extra values are skipped.
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                put(params, entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    private static void put(Map<String, String> params, String key, @Nullable String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
