/*
 * Connection error callback; the TV delegate answers showOfferChooser with InAppRecapFragment.
 */
package app.ott.purchase.callback;

import app.ott.purchase.PurchaseDelegate;

public interface FlowListener {
    void showConnectionError(PurchaseDelegate.PurchaseError error, String message);
    void showOfferChooser();
}
