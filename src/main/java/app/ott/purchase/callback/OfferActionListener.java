package app.ott.purchase.callback;

import android.support.annotation.f0;

import app.ott.purchase.PurchaseDelegate;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;

/**
 * Callbacks for moving from an offer to its price, confirmation and subscription steps.
 */
public interface OfferActionListener {
    void showPriceStep(@f0 OttOffer offer, @f0 String login);

    void showConfirmation(OttOffer offer);

    void showRetryError(PurchaseDelegate.PurchaseError error, String message);

    void showSubscriptionStep(OttOffer offer);

}
