/*
 * Account authenticator service that creates a ForgotPasswordAccountAuthenticator bound to
 * DefaultLoginAccountProvider, which fixes the login provider it resolves.
 */
package com.welvelia.androidtv.common.login;

import android.support.annotation.NonNull;

import c.a.a.c.a.authenticator.AccountAuthenticatorService;
import app.common.account.service.core.ui.authenticator.ForgotPasswordAccountAuthenticator;

public class DefaultLoginApplication extends AccountAuthenticatorService {

    @NonNull
    @Override
    public ForgotPasswordAccountAuthenticator createAuthenticator() {
        // Passes the configuration class, not an instance, with the application context.
        return new ForgotPasswordAccountAuthenticator(getApplicationContext(), DefaultLoginAccountProvider.class);
    }
}
