/*
 * Login activity variant whose createAccountProvider override hands the base AccountAuthActivity
 * the shared LoginProviders.SECONDARY_BRAND_PROVIDER constant; AuthenticationServiceTvRed names
 * this class for its authenticator.
 */
package com.welvelia.androidtv.sfrplay.account;

import android.support.annotation.NonNull;

import account.ui.androidtv.login.AccountAuthActivity;
import lib.services.android.account.core.ui.shared.providers.LoginProviders;

import com.dalrera.android.services.account.ui.androidtv.login_account_provider.LoginAccountProviderTv;

public class AuthenticatorActivityTvRed extends AccountAuthActivity {

    @Override
    public @NonNull
    LoginAccountProviderTv createAccountProvider(){
        return LoginProviders.SECONDARY_BRAND_PROVIDER;
    }
}
