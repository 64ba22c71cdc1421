package app.common.account.service.core.ui;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import account.login.listener.LoginCallbacks;
import account.login.ui.ForgotPasswordFragment;

import com.dalrera.android.services.account.ui.model.LoginAccountProvider;

import java.util.List;

/**
 * Activity opened by the ForgotPasswordAccountAuthenticator: it shows the forgot password screen
 * of the provider given by {@link #getLoginAccountProvider(String)} for the login of the request,
 * and answers the authenticator response when it closes.
 */
public class ForgotPasswordActivity extends FragmentActivity implements LoginCallbacks {

    public static final String EXTRA_USERNAME = "com.welvelia.android.accounts.username";

    @Nullable
    private AccountAuthenticatorResponse response;
    @Nullable
    private Bundle result;

    /**
     * The provider whose password is reset; none by default, which closes the activity.
     */
    @Nullable
    public LoginAccountProvider getLoginAccountProvider(@Nullable final String applicationId) {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (response != null) {
            response.onRequestContinued();
        }

        LoginAccountProvider provider = getLoginAccountProvider(getPackageName());
        if (provider == null) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, ForgotPasswordFragment.newInstance(provider, getIntent().getStringExtra(EXTRA_USERNAME)))
                    .commit();
        }
    }

    @Override
    public void finish() {
        if (response != null) {
            if (result != null) {
                response.onResult(result);
            } else {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            response = null;
        }
        super.finish();
    }

    @Override
    public void onLoginSuccess(@NonNull LoginAccountProvider provider, @Nullable String login) {
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, login);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, getString(provider.getAccountType()));
        result = bundle;
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    @Override
    public void showError(int titleRes, int errorRes) {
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
