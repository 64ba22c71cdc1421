/*
 * Declares a single no-argument callback, onForgotPasswordConfirmed, which returns nothing.
 */
package account.login.contract;

public interface OnRefreshListener {

    void onForgotPasswordConfirmed();
}
