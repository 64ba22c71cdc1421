/*
 * Login activity variant whose createAccountProvider override hands the base AccountAuthActivity
 * the shared NcProviders.NC_PROVIDER constant; AuthenticationServiceTvNc names this class for its
 * authenticator.
 */
package com.welvelia.androidtv.sfrplay.account;

import android.support.annotation.NonNull;

import account.ui.androidtv.login.AccountAuthActivity;
import app.common.account.service.core.ui.tv.variant.NcProviders;

import com.dalrera.android.services.account.ui.androidtv.login_account_provider.LoginAccountProviderTv;

public class AuthenticatorActivityTvNc extends AccountAuthActivity {

    @Override
    public @NonNull
    LoginAccountProviderTv createAccountProvider(){
        return NcProviders.NC_PROVIDER;
    }
}
