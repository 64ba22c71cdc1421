/*
 * Payment error, checkout and login callbacks; in the TV delegate, checkout shows the success
 * ConfirmationFragment.
 */
package app.ott.purchase.callback;

import android.support.annotation.NonNull;

import app.ott.purchase.PurchaseDelegate;

public interface SubscriptionListener {
    void showPaymentError(@NonNull PurchaseDelegate.PurchaseError error, @NonNull String message);

    void showCheckout();

    void notifyLogin(String login);
}
