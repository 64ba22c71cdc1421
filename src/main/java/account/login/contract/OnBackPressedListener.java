/*
 * Declares a single callback, onBackPressed, which returns a boolean result.
 */
package account.login.contract;

public interface OnBackPressedListener {

    boolean onBackPressed();
}
