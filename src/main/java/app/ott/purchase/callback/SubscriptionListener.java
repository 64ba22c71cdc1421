package app.ott.purchase.callback;

import android.support.annotation.f0;

import app.ott.purchase.PurchaseDelegate;

/**
 * Callbacks around checkout and payment errors.
 */
public interface SubscriptionListener {
    void showPaymentError(@f0 PurchaseDelegate.PurchaseError error, @f0 String message);

    void showCheckout();

    void notifyLogin(String login);
}
