/*
 * Offer callbacks. PurchaseActivity forwards them to its delegate, while TvPurchaseActivity
 * handles showPayment by starting SubscribeActivity.
 */
package app.ott.purchase.callback;

import android.support.annotation.NonNull;

import app.ott.purchase.PurchaseDelegate;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;

public interface OfferListener {


    void showPayment(@NonNull OttOffer offer);

    void showOfferInfo(OttOffer offer);

    void onDone();

    void showVerifyError(PurchaseDelegate.PurchaseError error, String message);

    void showIntro();

}
