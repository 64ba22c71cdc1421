/*
 * Maps an integer rights code to an offer level through the enum's declaration order.
 */
package com.dalrera.android.tv.v2.provider;

import android.support.annotation.Nullable;

/**
 * Offers an account can hold, by the code its rights carry ({@link ProfileProvider.Rights#getCode()}).
 */
public final class RightsUtils {

    private RightsUtils() {
    }

    public enum Profile {
        PROSPECT,
        ACCESS,
        PREMIUM;

        /**
         * The offer of a rights code, null for an unknown one (-1).
         */
        @Nullable
        public static Profile fromCode(int code) {
            // Indexes the declaration order, so reordering the constants changes the mapping: 0
            // gives PROSPECT and 2 gives PREMIUM, while 3 or -1 fall outside and give null.
            return code >= 0 && code < values().length ? values()[code] : null;
        }
    }
}
