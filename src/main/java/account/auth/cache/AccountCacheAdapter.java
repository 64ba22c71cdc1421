/*
 * Serves user profiles per token string, turning the fetched content into a profile and reusing
 * that result while it is fresh. getProfile reads the shared map under its lock, then fetches and
 * converts outside the lock, and finally stores the result stamped with the time read before the
 * fetch. toProfile builds one entry for the OTT id and one for each mobile and fixed line, and
 * putIfSet leaves out absent values.
 */
package account.auth.cache;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import account.api.ProfileService;
import account.error.WrappedException;
import c.a.a.c.a.account.AccountConfig;
import c.a.a.c.a.account.profile.UserEntryKeys;
import c.a.a.c.a.account.ups.UpsLightContentProvider;

import com.dalrera.android.services.account.api.data.BaseToken;
import com.dalrera.android.services.account.api.data.BaseUserEntry;
import com.dalrera.android.services.account.api.data.BaseUserProfile;
import com.dalrera.android.services.account.sfr.remote.data.UpsLightContent;
import com.dalrera.android.services.account.sfr.remote.data.UpsLightLineFix;
import com.dalrera.android.services.account.sfr.remote.data.UpsLightLineMobile;

import java.util.HashMap;
import java.util.Map;

/**
 * Profile service over a UPS light content provider: the content fetched for a token is turned
 * into a {@link BaseUserProfile} (one OTT, MOBILE or FIXE entry per line, keyed as in
 * {@link UserEntryKeys}) and kept for {@link AccountConfig#CACHE_DURATION_SECONDS} unless a fresh
 * profile is forced.
 */
public class AccountCacheAdapter implements ProfileService {

    @NonNull
    private final UpsLightContentProvider provider;

    /**
     * Keyed by the raw token string and guarded by its own monitor. Each fetch replaces the entry
     * for its token, and nothing here removes entries.
     */
    private final Map<String, CachedProfile> cache = new HashMap<>();

    public AccountCacheAdapter(@NonNull UpsLightContentProvider provider) {
        this.provider = provider;
    }

    @NonNull
    @WorkerThread
    @Override
    public BaseUserProfile getProfile(@NonNull BaseToken token, boolean force) throws ProfileException, WrappedException {
        // The time is read before the fetch, so freshness counts from the start of the request.
        // With a 60 second duration, a profile requested at 10 000 ms is reused up to 69 999 ms
        // and fetched again at 70 000 ms.
        long now = System.currentTimeMillis();
        // force skips only the lookup; the new result still replaces the cached one below.
        if (!force) {
            synchronized (cache) {
                CachedProfile cached = cache.get(token.token);
                if (cached != null && now - cached.time < AccountConfig.CACHE_DURATION_SECONDS * 1000L) {
                    return cached.profile;
                }
            }
        }

        // The fetch runs outside the lock, so a slow token doesn't block other tokens. Two callers
        // missing the same token may both fetch, and the later put wins.
        BaseUserProfile profile = toProfile(provider.fetchUpsLightContent(token.token));
        synchronized (cache) {
            cache.put(token.token, new CachedProfile(profile, now));
        }
        return profile;
    }

    @NonNull
    private static BaseUserProfile toProfile(@NonNull UpsLightContent content) {
        BaseUserProfile.Builder builder = BaseUserProfile.newBuilder()
                .setCivility(content.getCivility())
                .setFirstName(content.getFirstName())
                .setLastName(content.getLastName())
                .setLoginList(content.getLoginList());

        // The OTT entry exists only when the content carries an id, and it holds that single key.
        if (content.getIdOTT() != null) {
            Map<String, String> ott = new HashMap<>();
            ott.put(UserEntryKeys.OttKeys.ID_KEY, content.getIdOTT());
            builder.addUserEntry(new BaseUserEntry(UserEntryKeys.OttKeys.TYPE, ott));
        }

        if (content.getMobileLineList() != null) {
            // Each mobile line gives its own entry, even when all of its fields are null and its
            // map stays empty.
            for (UpsLightLineMobile line : content.getMobileLineList()) {
                Map<String, String> values = new HashMap<>();
                putIfSet(values, UserEntryKeys.MobileKeys.MSISDN, line.getMsisdn());
                putIfSet(values, UserEntryKeys.MobileKeys.CSU_STATUS, line.getCsuStatus());
                putIfSet(values, UserEntryKeys.MobileKeys.SEGMENT, line.getSegment());
                putIfSet(values, UserEntryKeys.MobileKeys.PSW_PROFILE, line.getProfilPsw());
                putIfSet(values, UserEntryKeys.MobileKeys.JOYA_STATUS, line.getJoyaStatus());
                builder.addUserEntry(new BaseUserEntry(UserEntryKeys.MobileKeys.TYPE, values));
            }
        }

        if (content.getFixLineList() != null) {
            for (UpsLightLineFix line : content.getFixLineList()) {
                Map<String, String> values = new HashMap<>();
                // This key is always present: null and false both give "false", and only
                // Boolean.TRUE gives "true".
                values.put(UserEntryKeys.FixeKeys.IS_NUMERICABLE, String.valueOf(Boolean.TRUE.equals(line.getNumericable())));
                putIfSet(values, UserEntryKeys.FixeKeys.NC_ID, line.getIdNc());
                putIfSet(values, UserEntryKeys.FixeKeys.NDI, line.getNdi());
                putIfSet(values, UserEntryKeys.FixeKeys.CRMID, line.getCrmId());
                // The fixed line's CSU status is stored under the CSU_TYPE key.
                putIfSet(values, UserEntryKeys.FixeKeys.CSU_TYPE, line.getCsuStatus());
                putIfSet(values, UserEntryKeys.FixeKeys.PSW_PROFILE, line.getProfilPsw());
                putIfSet(values, UserEntryKeys.FixeKeys.JOYA_STATUS, line.getJoyaStatus());
                putIfSet(values, UserEntryKeys.FixeKeys.GAMME, line.getGamme());
                builder.addUserEntry(new BaseUserEntry(UserEntryKeys.FixeKeys.TYPE, values));
            }
        }

        return builder.build();
    }

    /**
     * Leaves the key absent rather than mapping it to null, so a missing key marks an unknown
     * value.
     */
    private static void putIfSet(Map<String, String> values, String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    /**
     * A profile paired with the millisecond time its fetch began; both fields are final.
     */
    private static final class CachedProfile {

        final BaseUserProfile profile;
        final long time;

        CachedProfile(BaseUserProfile profile, long time) {
            this.profile = profile;
            this.time = time;
        }
    }
}
