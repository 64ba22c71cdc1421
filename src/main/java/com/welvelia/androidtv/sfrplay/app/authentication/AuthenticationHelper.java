/*
 * Builds and starts the intents of the sign-in flow: buildIntent packs three boolean options into
 * extras for the authenticator activity, the start methods launch it from a given activity, and
 * startPasswordReset opens the forgotten-password screen directly. The start methods do nothing
 * when the activity is null.
 */
package com.welvelia.androidtv.sfrplay.app.authentication;

import android.app.Activity;
import android.content.Intent;

import app.common.account.service.core.ui.ForgotPasswordActivity;

import com.welvelia.androidtv.sfrplay.account.AuthenticatorActivityTvSfr;

/**
 * Starts the sign-in screens of the program's account (its authenticator activity) from the home,
 * the settings, the players and the error screens.
 */
public class AuthenticationHelper {

    /**
     * Login options handed to the authenticator activity.
     */
    public static final String EXTRA_SELECT_ACCOUNT_TYPE = "com.welvelia.androidtv.sfrplay.auth.SELECT_ACCOUNT_TYPE";
    public static final String EXTRA_ALLOW_CREATE = "com.welvelia.androidtv.sfrplay.auth.ALLOW_CREATE";
    public static final String EXTRA_ALLOW_FORGOT_PASSWORD = "com.welvelia.androidtv.sfrplay.auth.ALLOW_FORGOT_PASSWORD";

    private AuthenticationHelper() {
    }

    /**
     * The extras use the keys declared above, so the authenticator reads the options under the
     * same names; this method starts nothing itself.
     */
    public static Intent buildIntent(Activity activity, boolean selectAccountType, boolean allowCreate, boolean allowForgotPassword) {
        Intent intent = new Intent(activity, AuthenticatorActivityTvSfr.class);
        intent.putExtra(EXTRA_SELECT_ACCOUNT_TYPE, selectAccountType);
        intent.putExtra(EXTRA_ALLOW_CREATE, allowCreate);
        intent.putExtra(EXTRA_ALLOW_FORGOT_PASSWORD, allowForgotPassword);
        return intent;
    }

    public static void startAuthentication(Activity activity, boolean selectAccountType, boolean allowCreate, boolean allowForgotPassword) {
        if (activity != null) {
            activity.startActivity(buildIntent(activity, selectAccountType, allowCreate, allowForgotPassword));
        }
    }

    /**
     * Same behaviour as startAuthentication, including its null check.
     */
    public static void launchAuthentication(Activity activity, boolean selectAccountType, boolean allowCreate, boolean allowForgotPassword) {
        startAuthentication(activity, selectAccountType, allowCreate, allowForgotPassword);
    }

    /**
     * Starts the password screen without any of the login extras.
     */
    public static void startPasswordReset(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ForgotPasswordActivity.class));
        }
    }
}
