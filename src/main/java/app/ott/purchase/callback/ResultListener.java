package app.ott.purchase.callback;

import android.support.annotation.f0;
import android.support.annotation.g0;

import app.ott.purchase.PurchaseDelegate;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;

/**
 * Receives the final outcome; result is required, offer and message may be null.
 */
public interface ResultListener {
    void handleResult(@f0 PurchaseDelegate.PurchaseResult result, @g0 OttOffer offer, @g0 String message);
}
