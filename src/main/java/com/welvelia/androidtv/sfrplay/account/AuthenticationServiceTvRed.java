/*
 * Supplies the account authenticator service with a TvAccountAuthenticator built from the
 * application context and naming AuthenticatorActivityTvRed as its activity class.
 */
package com.welvelia.androidtv.sfrplay.account;

import android.support.annotation.NonNull;

import app.account.tv.authenticator.TvAccountAuthenticator;
import c.a.a.c.a.authenticator.AccountAuthenticatorService;

public class AuthenticationServiceTvRed extends AccountAuthenticatorService {

    @Override
    public @NonNull
    TvAccountAuthenticator createAuthenticator() {
        return new TvAccountAuthenticator(getApplicationContext(), AuthenticatorActivityTvRed.class);
    }
}
