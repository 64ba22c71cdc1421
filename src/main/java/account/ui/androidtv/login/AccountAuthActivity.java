/*
 * Narrows the base login activity to one provider: subclasses must return a non-null provider, so
 * onCreate never opens the account type choice.
 */
package account.ui.androidtv.login;

import android.support.annotation.NonNull;

import com.dalrera.android.services.account.ui.androidtv.login_account_provider.LoginAccountProviderTv;

/**
 * Login activity of one account type: the login form of its provider opens at once, without the
 * account type step.
 */
public abstract class AccountAuthActivity extends BaseLoginActivity {

    @Override
    @NonNull
    public abstract LoginAccountProviderTv createAccountProvider();
}
