/*
 * showOfferStep, and showStatus before any back pop, reset the TV delegate's step to 1.
 */
package app.ott.purchase.callback;

import android.support.annotation.NonNull;

import app.ott.purchase.PurchaseDelegate;

public interface ResourceListener {
    void showOfferStep(@NonNull int index);

    void showStatus(@NonNull int index);

    void showLoginError(PurchaseDelegate.PurchaseError error, String message);
}
