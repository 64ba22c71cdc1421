/*
 * Renewal and price error callbacks; the TV delegate shows TrialOfferFragment for renewal.
 */
package app.ott.purchase.callback;

import app.ott.purchase.PurchaseDelegate;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;

public interface OfferPriceListener {
    void showRenewal(OttOffer offer);

    void showPriceError(PurchaseDelegate.PurchaseError error, String message);
}
