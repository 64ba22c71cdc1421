/*
 * Step callbacks. In TvPurchaseDelegate, showPriceStep and showSubscriptionStep each advance the
 * step, and showPriceStep stores its second argument as the email.
 */
package app.ott.purchase.callback;

import android.support.annotation.NonNull;

import app.ott.purchase.PurchaseDelegate;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;

public interface OfferActionListener {
    void showPriceStep(@NonNull OttOffer offer, @NonNull String login);

    void showConfirmation(OttOffer offer);

    void showRetryError(PurchaseDelegate.PurchaseError error, String message);

    void showSubscriptionStep(OttOffer offer);

}
