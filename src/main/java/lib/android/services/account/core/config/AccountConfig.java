/*
 * Abstract activity base that leaves one choice to its subclasses: which login provider serves a
 * given application id.
 */
package lib.android.services.account.core.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.common.account.service.core.ui.ForgotPasswordActivity;

import com.dalrera.android.services.account.ui.model.LoginAccountProvider;

/**
 * Account settings of one login application: the activity its authenticator opens, which selects
 * the login provider for the application id.
 */
public abstract class AccountConfig extends ForgotPasswordActivity {

    /**
     * Redeclared abstract and non-null, so each subclass must return a provider, even when
     * applicationId is null.
     */
    @NonNull
    @Override
    public abstract LoginAccountProvider getLoginAccountProvider(@Nullable final String applicationId);
}
