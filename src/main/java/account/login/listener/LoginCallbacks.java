package account.login.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.ArrayRes;
import android.support.annotation.StringRes;

import com.dalrera.android.services.account.ui.model.LoginAccountProvider;

import java.util.List;

/**
 * Callbacks a login screen receives from the login flow.
 */
public interface LoginCallbacks {

    /**
     * A provider has been selected by user
     *
     * @param provider selected provider
     * @param login    optional login
     */
    void onLoginSuccess(@NonNull LoginAccountProvider provider, @Nullable String login);

    /**
     * Show error view
     *
     * @param titleRes Resource id of the view title
     * @param errorRes Resource id of the error to show
     */
    void showError(@StringRes int titleRes, @ArrayRes int errorRes);

    /**
     * Show credentials
     * @param login      Login to display
     * @param password   Password to display
     * @param backupCode Backup code to display
     */
    void showCredentials(@NonNull String login, @NonNull String password, @NonNull String backupCode);

    /**
     * Show a notice
     *
     * @param content Notice content
     */
    void showNotice(@NonNull String content);

    /**
     * Provider configuration has been loaded
     *
     * @param selectedProvider initially selected provider
     * @param providers        list of all provider available
     */
    void onProvidersLoaded(@NonNull LoginAccountProvider selectedProvider, @Nullable List<LoginAccountProvider> providers);

    /**
     * User requested a disconnect
     */
    void onDisconnect();
}
