package app.ott.purchase.callback;

import android.support.annotation.f0;

import app.ott.purchase.PurchaseDelegate;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;

/**
 * Callbacks for showing an offer and its payment.
 */
public interface OfferListener {


    void showPayment(@f0 OttOffer offer);

    void showOfferInfo(OttOffer offer);

    void onDone();

    void showVerifyError(PurchaseDelegate.PurchaseError error, String message);

    void showIntro();

}
