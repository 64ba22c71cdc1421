/*
 * Maps an account's rights to one of four premium outcomes: checkRights does the classification,
 * and checkStatus runs it and turns the result into exactly one call on a PremiumCallback. The
 * checks run in a fixed order: missing rights or a mode above Availability.ONE first, then an
 * unknown offer code, then the premium offer with its level.
 */
package app.account.provider;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrera.android.tv.v2.provider.ProfileProvider;
import com.dalrera.android.tv.v2.provider.RightsUtils;

/**
 * Tells from the rights of an account whether it holds an active premium offer.
 */
public final class PremiumChecker {

    public enum PremiumStatus {
        PREMIUM,
        NOT_PREMIUM,
        UNAVAILABLE,
        FALLBACK
    }

    public interface PremiumCallback {

        void onPremium();

        void onNotPremium(@NonNull RightsUtils.Profile profile);

        void onUnavailable();

        void onFallback();
    }

    private PremiumChecker() {
    }

    /**
     * No rights, or a geolocation other than undefined or ok, gives UNAVAILABLE; an unknown offer
     * gives FALLBACK; the premium offer counts only while its status is active or activated.
     */
    @NonNull
    public static PremiumStatus checkRights(@Nullable ProfileProvider.Rights rights) {
        // Null rights stop here, so the later steps in both methods can read rights without a null
        // check.
        if (rights == null || rights.getMode() > ProfileProvider.Rights.Availability.ONE) {
            return PremiumStatus.UNAVAILABLE;
        }
        RightsUtils.Profile profile = RightsUtils.Profile.fromCode(rights.getCode());
        // A null profile from fromCode gives FALLBACK rather than NOT_PREMIUM.
        if (profile == null) {
            return PremiumStatus.FALLBACK;
        }
        // Both parts must hold: a premium profile with a level above AccessState.ONE still ends as
        // NOT_PREMIUM.
        if (profile == RightsUtils.Profile.PREMIUM && rights.getLevel() <= ProfileProvider.Rights.AccessState.ONE) {
            return PremiumStatus.PREMIUM;
        }
        return PremiumStatus.NOT_PREMIUM;
    }

    public static void checkStatus(@Nullable ProfileProvider.Rights rights, @NonNull PremiumCallback callback) {
        switch (checkRights(rights)) {
            case PREMIUM:
                callback.onPremium();
                break;
            case NOT_PREMIUM:
                // rights is not null here and fromCode gives a non-null profile, since checkRights
                // only returns NOT_PREMIUM after both of those checks passed.
                callback.onNotPremium(RightsUtils.Profile.fromCode(rights.getCode()));
                break;
            case UNAVAILABLE:
                callback.onUnavailable();
                break;
            default:
                callback.onFallback();
                break;
        }
    }
}
