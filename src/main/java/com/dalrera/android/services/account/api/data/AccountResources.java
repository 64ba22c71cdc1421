package com.dalrera.android.services.account.api.data;

import android.support.annotation.f0;

import account.api.AccountStore;
import account.api.ResetRepository;
import account.api.TokenService;
import account.api.ProfileService;

/**
 * Holds the four account services together. Nothing is checked, so a null passed in is handed back
 * out by the getters.
 */
public class AccountResources {

    @f0
    private final AccountStore accountStore;

    @f0
    private final TokenService tokenService;

    @f0
    private final ResetRepository resetRepository;

    @f0
    private final ProfileService profileService;

    public AccountResources(@f0 AccountStore accountStore, @f0 TokenService tokenService, @f0 ResetRepository resetRepository, @f0 ProfileService profileService) {
        this.accountStore = accountStore;
        this.tokenService = tokenService;
        this.resetRepository = resetRepository;
        this.profileService = profileService;
    }

    @f0
    public AccountStore getAccountStore() {
        return accountStore;
    }

    @f0
    public ResetRepository getResetRepository() {
        return resetRepository;
    }

    @f0
    public TokenService getTokenService() {
        return tokenService;
    }

    @f0
    public ProfileService getProfileService() {
        return profileService;
    }
}
