/*
 * Declares the two plain holders that providers fill from their web services; they have no
 * behaviour beyond two getters.
 */
package app.account.provider;

import android.support.annotation.Nullable;

/**
 * Data an account provider loads for the signed-in account: who the user is
 * ({@link AccountInfo}) and what the account may do ({@link SessionState}).
 */
public interface AccountData {

    /**
     * The user profile of the account. profileType: 0 land line, 1 mobile, 2 OTT.
     */
    class AccountInfo {
        public @Nullable String token;
        public @Nullable String refreshToken;
        public @Nullable String userId;
        public @Nullable String sessionId;
        public @Nullable String deviceId;
        public @Nullable String displayName;
        public int profileType;
    }

    /**
     * Rights of the account. profileId is the offer (-1 unknown, 0 prospect, 1 access, 2 premium),
     * rights the offer status (0 active to 4 prospect), profileType the geolocation (0 undefined,
     * 1 ok, 2 fraud, 3 country, 4 anonym); loggedIn and kids hold the startover and npvr rights.
     */
    class SessionState {
        /**
         * Starts at -1, so a state that was never filled reads as an unknown offer rather than a
         * prospect.
         */
        public int profileId = -1;
        public int rights;
        public int profileType;
        public int accountId;
        public boolean loggedIn;
        public boolean kids;

        public int getProfileId() {
            return profileId;
        }

        /**
         * Returns the offer status, which toUserRights turns into the rights level.
         */
        public int getRightsLevel() {
            return rights;
        }
    }
}
