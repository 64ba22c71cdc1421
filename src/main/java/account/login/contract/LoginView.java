package account.login.contract;

import android.support.annotation.UiThread;

/**
 * Screen operations driven by the login flow. Dialog results come back through ErrorListener.
 */
public interface LoginView {

    /**
     * Show a loader on the screen.
     */
    void showLoading();

    /**
     * Hide loader from the screen.
     */
    void hideLoading();

    /**
     * Clear the fields on the login view.
     */
    void clearFields();

    /**
     * Indicate that login is canceled.
     */
    void onLoginCanceled();

    /**
     * Shows a message.
     *
     * @param message The message to show.
     */
    void showMessage(String message);

    /**
     * Shows a dialog facing an error.
     */
    void showErrorDialog(String title, String message, ErrorListener callback);

    /**
     * Shows a dialog allowing the user to answer
     */
    void showPromptDialog(String title, String message, String answer);

    /**
     * Shows a dialog allowing the user to select from several proposals.
     */
    void showChoiceDialog(String title, String message, String proposals);

    /**
     * Shows a dialog providing information to the user.
     */
    void showInfo(String title, String message);

    /**
     * Hide the displayed dialogs.
     */
    void hideDialogs();

    /**
     * Shows an error message; the detail is for the logs only.
     */
    void showError(String message, String detail);

    /**
     * The login succeeded: the account, its token and its account type.
     */
    void onLoginSuccess(String login, String token, String accountType);

    /**
     * The password of the login was confirmed: the account, its token and its account type.
     */
    void onConfirmSuccess(String login, String token, String accountType);

    /**
     * The login must be typed again.
     */
    void onUsernameRequired(String login);

    /**
     * The login to confirm is not among the stored accounts.
     */
    void onAccountNotFound();

    /**
     * Resolves the account type of the username; the answer comes through the listener.
     */
    void fetchAccountType(String username, String password, ErrorListener listener);

    /**
     * The user asked to discover the offers.
     */
    void onDiscover();

    /**
     * The user forgot the password.
     */
    void onForgotPassword();

    /**
     * The user forgot the login.
     */
    void onForgottenLogin();

    /**
     * The user connects for the first time.
     */
    void onFirstConnection();

    /**
     * Listener notified of errors.
     */
    interface ErrorListener {

        /**
         * Both callbacks are marked for the UI thread, so implementations may update views
         * directly without switching threads.
         */
        @UiThread
        void onError(String title, String message, int id, final Exception e);

        @UiThread
        void onResolved(String username, String password, String accountType);

    }
}
