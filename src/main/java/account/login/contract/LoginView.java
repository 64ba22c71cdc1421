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
        void onErrorMessage(String title, String message, String answer);

    }
}
