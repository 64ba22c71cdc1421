/*
 * Runs the base login activity with an optional provider hook: getLoginAccountProvider, looked up
 * by this app's package name, decides both the provider used for the login screens and whether the
 * forgot password step opens a provider-specific fragment. Login callbacks are answered with plain
 * alert dialogs, a successful login passes the login on as the username, and a disconnect closes
 * the activity.
 */
package app.common.account.service.core.ui;

import android.app.AlertDialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import account.login.listener.LoginCallbacks;
import account.login.ui.ForgotPasswordFragment;
import account.ui.androidtv.login.BaseLoginActivity;

import com.dalrera.android.services.account.ui.androidtv.login_account_provider.LoginAccountProviderTv;
import com.dalrera.android.services.account.ui.model.LoginAccountProvider;

import java.util.List;

/**
 * Activity opened by the ForgotPasswordAccountAuthenticator: the login steps of
 * {@link BaseLoginActivity} for the provider given by {@link #getLoginAccountProvider(String)}, whose
 * forgot password entry opens this provider's forgot password screen.
 */
public class ForgotPasswordActivity extends BaseLoginActivity implements LoginCallbacks {

    /**
     * The provider signed in to; none by default, which lets the user pick the account type.
     */
    @Nullable
    public LoginAccountProvider getLoginAccountProvider(@Nullable final String applicationId) {
        // Subclasses override this to name a provider; createAccountProvider and onForgotPassword
        // both call it again on each use rather than keeping the result.
        return null;
    }

    @Nullable
    @Override
    public LoginAccountProviderTv createAccountProvider() {
        LoginAccountProvider p = getLoginAccountProvider(getPackageName());
        // Copies the provider's account type and its logo, name, brand, color and title resources
        // into a TV provider; a null provider stays null for the base activity.
        return p == null ? null : new LoginAccountProviderTv(p.getAccountType(), p.getBigLogoResId(), p.getLogoResId(),
                p.getNameResId(), p.getBrandResId(), p.getButtonBackgroundColorResId(), p.getDialogBackgroundColorResId(), p.getTitleResId());
    }

    @Override
    public void onForgotPassword() {
        LoginAccountProvider provider = getLoginAccountProvider(getPackageName());
        if (provider == null) {
            // With no provider, the base activity's own forgot password flow runs.
            super.onForgotPassword();
            return;
        }
        // The fragment replaces the whole content view and goes on the back stack, so Back returns
        // to the previous content; the username extra from the starting intent is handed over and
        // may be null.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, ForgotPasswordFragment.newInstance(provider, getIntent().getStringExtra(EXTRA_USERNAME)))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onLoginSuccess(@NonNull LoginAccountProvider provider, @Nullable String login) {
        onUsernameRequired(login);
    }

    @Override
    public void showError(int titleRes, int errorRes) {
        // errorRes must name a string array; its items are shown one per line, so for example a
        // two-item array gives a two-line message.
        String[] lines = getResources().getStringArray(errorRes);
        new AlertDialog.Builder(this)
                .setTitle(titleRes)
                .setMessage(TextUtils.join("\n", lines))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void showCredentials(@NonNull String login, @NonNull String password, @NonNull String backupCode) {
        new AlertDialog.Builder(this)
                .setMessage(login + "\n" + password + "\n" + backupCode)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void showNotice(@NonNull String content) {
        new AlertDialog.Builder(this)
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onProvidersLoaded(@NonNull LoginAccountProvider selectedProvider, @Nullable List<LoginAccountProvider> providers) {
        // A single provider is shown by this activity.
    }

    @Override
    public void onDisconnect() {
        finish();
    }
}
