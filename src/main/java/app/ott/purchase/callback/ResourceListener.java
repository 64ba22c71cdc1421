package app.ott.purchase.callback;

import android.support.annotation.f0;

import app.ott.purchase.PurchaseDelegate;

/**
 * Callbacks that open a step for the offer at the given index.
 */
public interface ResourceListener {
    void showOfferStep(@f0 int index);

    void showStatus(@f0 int index);

    void showLoginError(PurchaseDelegate.PurchaseError error, String message);
}
