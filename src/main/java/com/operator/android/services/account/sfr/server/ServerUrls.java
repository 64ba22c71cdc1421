/*
 * Builds an account base URL by appending a fixed path to the environment's base address.
 */
package com.operator.android.services.account.sfr.server;

import android.support.annotation.NonNull;

import com.welvelia.androidtv.sfrplay.EnvironmentConfig;

/**
 * Base URLs of the account web services: index 0 serves standard accounts and every reset and
 * profile call, index 1 the token creation of the other account types. Both are paths under the
 * environment's base address ({@link EnvironmentConfig}), never built into the program.
 */
public final class ServerUrls {

    private static final String[] PATHS = {"account/", "account-vip/"};

    private ServerUrls() {
    }

    @NonNull
    public static String getBaseUrl(int index) {
        // For example, index 0 gives the base address followed by account/; any index other than 0
        // or 1 throws ArrayIndexOutOfBoundsException.
        return EnvironmentConfig.getBaseUrl() + PATHS[index];
    }
}
