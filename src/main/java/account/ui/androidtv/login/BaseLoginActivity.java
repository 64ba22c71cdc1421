/*
 * Reads the authenticator response, auth token type, username and account type from the launching
 * intent, picks a provider, and opens the first step as the root of the fragment stack. Each later
 * step (form, help, reset password, media validation, confirmations, messages) is added on top
 * through showStep, and callbacks from those steps move the user between them. The shared state is
 * the provider, the current login and the result bundle. finishWithAccount fills the bundle, and
 * finish hands it, or a cancellation, to the response once.
 */
package account.ui.androidtv.login;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import account.login.contract.LinkListener;
import account.login.contract.LoginView;
import account.login.contract.OnRefreshListener;
import account.login.contract.ProviderListener;
import account.login.contract.ResetErrorListener;
import account.login.contract.ResetMediaListener;
import account.login.fragment.AccountTypeStep;
import account.login.fragment.LoginGuidedStepFragment;
import account.login.fragment.LoginHelpStep;
import account.login.fragment.MessageStep;
import account.login.fragment.dialog.ForgotPasswordConfirmStep;
import account.login.fragment.dialog.ForgotPasswordValidationTvFragment;
import account.login.fragment.dialog.ResetPasswordStep;
import app.common.account.service.core.ui.tv.variant.NcProviders;
import lib.services.android.account.core.ui.shared.providers.LoginProviders;

import com.dalrera.android.services.account.api.data.ResetMedia;
import com.dalrera.android.services.account.ui.androidtv.login_account_provider.LoginAccountProviderTv;
import com.dalrera.android.services.account.ui.androidtv.utils.SpinnerUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Login activity opened by the account authenticators (KEY_INTENT of addAccount,
 * confirmCredentials and updateCredentials). It hosts the login steps: account type, login form,
 * help, forgot password, reset media confirmation and messages, and returns the signed-in account
 * to the {@link AccountAuthenticatorResponse} it was given.
 * <p>
 * Without a provider of its own ({@link #createAccountProvider()}) the user first picks the account
 * type among every provider of the program.
 */
public class BaseLoginActivity extends FragmentActivity implements LoginView, ProviderListener, LinkListener,
        OnRefreshListener, ResetMediaListener, ResetErrorListener {

    /**
     * Keys of the intent extras that onCreate reads; whoever starts the activity must put them
     * under these exact strings.
     */
    public static final String EXTRA_ACCOUNT_TYPE = "com.welvelia.android.accounts.accountType";
    public static final String EXTRA_AUTH_TYPE = "com.welvelia.android.accounts.authType";
    public static final String EXTRA_USERNAME = "com.welvelia.android.accounts.username";

    /**
     * Data path marking a credential confirmation (see the authenticators).
     */
    private static final String PATH_CONFIRM_CREDENTIALS = "/theme/account/cc2";

    private static final Logger LOG = LoggerFactory.getLogger(BaseLoginActivity.class);

    @Nullable
    private AccountAuthenticatorResponse response;
    @Nullable
    private Bundle result;
    @Nullable
    private LoginAccountProviderTv accountProvider;
    @Nullable
    private String authTokenType;
    @NonNull
    private String login = "";

    /**
     * The provider of this activity, or null to let the user pick the account type.
     */
    @Nullable
    public LoginAccountProviderTv createAccountProvider() {
        return null;
    }

    /**
     * Every provider of the program, offered when the activity has none of its own.
     */
    @NonNull
    protected ArrayList<LoginAccountProviderTv> getAccountProviders() {
        return new ArrayList<>(Arrays.asList(LoginProviders.MAIN_BRAND_PROVIDER,
                LoginProviders.SECONDARY_BRAND_PROVIDER, NcProviders.NC_PROVIDER));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // onRequestContinued tells the waiting AccountManager call that the request goes on in
        // this activity, so it keeps waiting for onResult or onError.
        response = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (response != null) {
            response.onRequestContinued();
        }
        authTokenType = intent.getStringExtra(EXTRA_AUTH_TYPE);
        String username = intent.getStringExtra(EXTRA_USERNAME);
        // A missing username becomes "" so that the steps and TextUtils checks never see null.
        login = username == null ? "" : username;

        // A subclass provider wins. Otherwise the account type extra picks one, and if neither
        // applies the user chooses the provider in the first step.
        accountProvider = createAccountProvider();
        if (accountProvider == null) {
            accountProvider = findProvider(intent.getStringExtra(EXTRA_ACCOUNT_TYPE));
        }

        // On recreation the fragment manager restores the steps by itself; adding a root again
        // would stack a second copy.
        if (savedInstanceState == null) {
            if (accountProvider == null) {
                GuidedStepSupportFragment.addAsRoot(this, AccountTypeStep.newInstance(getAccountProviders()), android.R.id.content);
            } else if (isConfirmCredentials() && !TextUtils.isEmpty(login)) {
                GuidedStepSupportFragment.addAsRoot(this, LoginGuidedStepFragment.newPasswordConfirmation(accountProvider, login), android.R.id.content);
            } else {
                GuidedStepSupportFragment.addAsRoot(this, LoginGuidedStepFragment.newInstance(accountProvider, login, false, false), android.R.id.content);
            }
        }
    }

    @Nullable
    private LoginAccountProviderTv findProvider(@Nullable String accountType) {
        // Compares the extra with the resolved string of each provider's account type resource and
        // returns the first match. The result is null when the extra is null or nothing matches.
        if (accountType != null) {
            for (LoginAccountProviderTv provider : getAccountProviders()) {
                if (accountType.equals(getString(provider.getAccountType()))) {
                    return provider;
                }
            }
        }
        return null;
    }

    private boolean isConfirmCredentials() {
        return getIntent().getData() != null && PATH_CONFIRM_CREDENTIALS.equals(getIntent().getData().getPath());
    }

    /**
     * Hands the result, or a cancellation when none was set, to the waiting authenticator response.
     */
    @Override
    public void finish() {
        if (response != null) {
            if (result != null) {
                response.onResult(result);
            } else {
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Clearing the response means a second finish() can't answer the authenticator again.
            response = null;
        }
        super.finish();
    }

    private void finishWithAccount(String login, String token, String accountType, boolean confirmed) {
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, login);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        // A credential confirmation answers only with the boolean result. A login also returns the
        // token and stores it on the account, under the requested token type or, when none was
        // given, under the account type itself.
        if (confirmed) {
            bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        } else {
            bundle.putString(AccountManager.KEY_AUTHTOKEN, token);
            // The token is kept with the account the account store has just added.
            AccountManager.get(this).setAuthToken(new Account(login, accountType),
                    TextUtils.isEmpty(authTokenType) ? accountType : authTokenType, token);
        }
        // The bundle is stored before finish() so that finish hands it to the response instead of
        // a cancellation.
        result = bundle;
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }

    private void showStep(GuidedStepSupportFragment step) {
        // Adds the step over the current one on the back stack, so Back returns to the step that
        // opened it.
        GuidedStepSupportFragment.add(getSupportFragmentManager(), step);
    }

    /**
     * Goes back to the login form, closing the steps opened over it.
     */
    private void backToLogin() {
        // popBackStackImmediate is used so the current step is read again after each pop. For
        // example, from form then reset password then media validation then confirmation, three
        // pops reach the form. The loop stops at an empty stack if no form is found.
        while (getSupportFragmentManager().getBackStackEntryCount() > 0
                && !(GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(getSupportFragmentManager()) instanceof LoginGuidedStepFragment)) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    //region [LoginView]
    @Override
    public void showLoading() {
        SpinnerUtils.showSpinner(this);
    }

    @Override
    public void hideLoading() {
        SpinnerUtils.hideSpinner(this);
    }

    @Override
    public void clearFields() {
        // Only the stored login is reset, so steps opened later start with an empty login.
        login = "";
    }

    @Override
    public void onLoginCanceled() {
        finish();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showErrorDialog(String title, String message, ErrorListener callback) {
        showStep(MessageStep.newInstance(title, message, MessageStep.MessageType.ERROR));
    }

    @Override
    public void showPromptDialog(String title, String message, String answer) {
        showStep(MessageStep.newInstance(title, message, MessageStep.MessageType.SUCCESS));
    }

    @Override
    public void showChoiceDialog(String title, String message, String proposals) {
        showStep(MessageStep.newInstance(title, message, MessageStep.MessageType.SUCCESS));
    }

    @Override
    public void showInfo(String title, String message) {
        showStep(MessageStep.newInstance(title, message, MessageStep.MessageType.SUCCESS));
    }

    @Override
    public void hideDialogs() {
        // Hides only the spinner; message steps already on the stack stay open.
        SpinnerUtils.hideSpinner(this);
    }

    @Override
    public void showError(String message, String detail) {
        // The detail goes only to the debug log; the user sees the message under the fixed error
        // title.
        LOG.debug("login error: {}", detail);
        showStep(MessageStep.newInstance(getString(R.string.dalrera_account_error_title), message, MessageStep.MessageType.ERROR));
    }

    @Override
    public void onLoginSuccess(String login, String token, String accountType) {
        finishWithAccount(login, token, accountType, false);
    }

    @Override
    public void onConfirmSuccess(String login, String token, String accountType) {
        finishWithAccount(login, token, accountType, true);
    }

    @Override
    public void onUsernameRequired(String login) {
        // The top step is popped and replaced by a fresh login form carrying this login. Without a
        // provider nothing changes except the stored login.
        this.login = login == null ? "" : login;
        if (accountProvider != null) {
            getSupportFragmentManager().popBackStackImmediate();
            showStep(LoginGuidedStepFragment.newInstance(accountProvider, this.login, false, false));
        }
    }

    @Override
    public void onAccountNotFound() {
        showError(getString(R.string.dalrera_account_error_account_not_found), "onAccountNotFound(" + login + ")");
    }

    @Override
    public void fetchAccountType(String username, String password, ErrorListener listener) {
        if (accountProvider != null) {
            // Answers with the resolved account type string of the chosen provider; with no
            // provider the listener gets an error instead.
            listener.onResolved(username, password, getString(accountProvider.getAccountType()));
        } else {
            listener.onError(username, password, 4, new IllegalStateException("no account type"));
        }
    }

    @Override
    public void onDiscover() {
        showInfo(getString(R.string.dalrera_account_login_view_discover), "");
    }

    @Override
    public void onForgotPassword() {
        if (accountProvider != null) {
            showStep(ResetPasswordStep.newInstance(accountProvider,
                    getString(R.string.dalrera_account_login_link_forgot_password),
                    getString(R.string.dalrera_account_forgot_password_intro, getString(accountProvider.getBrandResId())),
                    login));
        }
    }

    @Override
    public void onForgottenLogin() {
        showStep(LoginHelpStep.newInstance(LoginHelpStep.TYPE_LOST_ID));
    }

    @Override
    public void onFirstConnection() {
        showStep(LoginHelpStep.newInstance(LoginHelpStep.TYPE_FIRST_CONNECTION));
    }
    //endregion

    @Override
    public void onAccountProviderSelected(LoginAccountProviderTv accountProvider) {
        // Stored so that later steps (forgot password, media reset, account type) use the chosen
        // provider. The form goes over the choice step, so Back returns to the choice.
        this.accountProvider = accountProvider;
        showStep(LoginGuidedStepFragment.newInstance(accountProvider, login, false, false));
    }

    @Override
    public void onMessageContinue(MessageStep.MessageType messageType) {
        // An error goes back to the step that raised it; a success message ends with that step.
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onForgotPasswordConfirmed() {
        backToLogin();
    }

    //region [ResetMediaListener]
    @Override
    public void onForgotLogin() {
        // Recovering a lost login opens the same help step as the form's forgotten-login link.
        onForgottenLogin();
    }

    @Override
    public void onResetMedia(ResetMedia media, String login) {
        if (accountProvider != null) {
            showStep(ForgotPasswordValidationTvFragment.newInstance(accountProvider, media, login));
        }
    }

    @Override
    public void onResetPasswordSent(String login) {
        // Confirmation after a mail reset; onResetSuccess shows the phone variant of the same
        // step.
        showStep(ForgotPasswordConfirmStep.newInstance(ForgotPasswordConfirmStep.MediaType.MAIL));
    }

    @Override
    public void onResetPasswordError(String errorMessage, String source) {
        showError(errorMessage, source);
    }
    //endregion

    //region [ResetErrorListener]
    @Override
    public void onResetError(String message, String source) {
        showError(message, source);
    }

    @Override
    public void onResetSuccess() {
        showStep(ForgotPasswordConfirmStep.newInstance(ForgotPasswordConfirmStep.MediaType.PHONE));
    }
    //endregion
}
