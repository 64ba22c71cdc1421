/*
 * Recovery error callback, plus a request to show the confirmation again.
 */
package app.ott.purchase.callback;

import app.ott.purchase.PurchaseDelegate;

public interface ErrorListener {
    void showRecoveryError(PurchaseDelegate.PurchaseError error, String message);

    void showSummaryAgain();
}
