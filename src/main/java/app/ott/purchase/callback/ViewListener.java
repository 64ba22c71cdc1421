/*
 * Navigation callbacks. In the TV delegate, finishFlow finishes the activity and resetFlow does
 * nothing.
 */
package app.ott.purchase.callback;

import app.ott.purchase.PurchaseDelegate;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;

public interface ViewListener {
    void finishFlow();

    void showOfferSummary(OttOffer offer);

    void showAuthError(PurchaseDelegate.PurchaseError error, String message);

    void resetFlow();

    void showHelp();

    void showAccountChooser();
}
