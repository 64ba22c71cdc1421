/*
 * Final purchase outcome callback. PurchaseActivity hands it to onPurchaseResult, while both TV
 * classes leave their implementation empty.
 */
package app.ott.purchase.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.ott.purchase.PurchaseDelegate;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;

public interface ResultListener {
    void handleResult(@NonNull PurchaseDelegate.PurchaseResult result, @Nullable OttOffer offer, @Nullable String message);
}
