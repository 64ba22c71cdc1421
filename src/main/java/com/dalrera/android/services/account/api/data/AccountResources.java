/*
 * Groups four account-side services (an account store, a token service, a reset repository and a
 * profile service) into one object that can be passed around as a unit. Each is set once in the
 * constructor, kept in a final field and returned unchanged by its getter, so every call returns
 * the same instance.
 */
package com.dalrera.android.services.account.api.data;

import android.support.annotation.NonNull;

import account.api.AccountStore;
import account.api.ResetRepository;
import account.api.TokenService;
import account.api.ProfileService;

public class AccountResources {

    @NonNull
    private final AccountStore accountStore;

    @NonNull
    private final TokenService tokenService;

    @NonNull
    private final ResetRepository resetRepository;

    @NonNull
    private final ProfileService profileService;

    public AccountResources(@NonNull AccountStore accountStore, @NonNull TokenService tokenService, @NonNull ResetRepository resetRepository, @NonNull ProfileService profileService) {
        this.accountStore = accountStore;
        this.tokenService = tokenService;
        this.resetRepository = resetRepository;
        this.profileService = profileService;
    }

    @NonNull
    public AccountStore getAccountStore() {
        return accountStore;
    }

    @NonNull
    public ResetRepository getResetRepository() {
        return resetRepository;
    }

    @NonNull
    public TokenService getTokenService() {
        return tokenService;
    }

    @NonNull
    public ProfileService getProfileService() {
        return profileService;
    }
}
