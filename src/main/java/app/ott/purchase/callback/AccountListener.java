/*
 * Account callbacks; TvPurchaseDelegate.setAccount stores the account, uses the account number as
 * login and advances the flow one step.
 */
package app.ott.purchase.callback;

import android.support.annotation.NonNull;

import app.ott.purchase.PurchaseDelegate;

import com.dalrera.android.services.account.api.data.BaseAccount;

public interface AccountListener {

    void setAccount(@NonNull BaseAccount account, @NonNull String accountNumber);

    void showCancelError(PurchaseDelegate.PurchaseError error, String message);

    void showAccountDetails(String login, String msisdn);

    void showGenericError(PurchaseDelegate.PurchaseError error, String message);
}
