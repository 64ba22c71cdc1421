/*
 * Account configuration that always returns one fixed provider constant from the shared providers
 * class. It does so whatever application id is passed, null included.
 */
package com.welvelia.androidtv.common.login;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrera.android.services.account.ui.model.LoginAccountProvider;

import lib.android.services.account.core.config.AccountConfig;
import account.config.sfr.SfrAccountProviders;

public class ThirdLoginAccountProvider extends AccountConfig  {

    @NonNull
    @Override
    public LoginAccountProvider getLoginAccountProvider(@Nullable final String applicationId) {
        // A constant, so the NonNull promise holds without checks.
        return SfrAccountProviders.RMC_SPORT_PROVIDER;
    }
}
