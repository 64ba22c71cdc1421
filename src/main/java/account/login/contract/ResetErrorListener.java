/*
 * Two callbacks: one carries a message and a source string, the other takes no arguments.
 */
package account.login.contract;

public interface ResetErrorListener {

    void onResetError(String message, String source);

    void onResetSuccess();
}
