/*
 * Hosts the purchase flow: onCreate picks the account and builds a TvPurchaseDelegate drawing into
 * the window's content view, the inherited PurchaseActivity reaches it through getDelegate, and
 * the delegate calls back into openAccountDetails for a newly created account and into
 * onPurchaseResult when the flow ends.
 */
package com.welvelia.androidtv.sfrplay.app.offers;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import account.facade.AccountFacade;
import app.ott.purchase.PurchaseActivity;
import app.ott.purchase.PurchaseDelegate;
import app.ott.purchase.androidtv.TvPurchaseDelegate;

import com.dalrera.android.services.account.api.data.BaseAccount;
import com.welvelia.android.selfcare.ott.model.ott.OttOffer;
import com.welvelia.android.selfcare.ott.ui.androidtv.in_app_purchase_v1.SubscribeActivity;
import com.welvelia.android.selfcare.ott.ws.cms.CmsOffer;

import java.util.List;

/**
 * The offers screen: host of the Android TV purchase flow ({@link TvPurchaseDelegate}) for the
 * signed-in account. It opens on the list of offers, with the voucher code and the device's
 * offers; the steps (recap, basket, payment, confirmation) are the delegate's.
 */
public class OffersActivity extends PurchaseActivity {

    private TvPurchaseDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The signed-in account is the first one of the account stores, as the profile provider takes it.
        List<BaseAccount> accounts = AccountFacade.getAccounts();
        // With no stored account the delegate gets a null account and a null login.
        BaseAccount account = accounts.isEmpty() ? null : accounts.get(0);
        delegate = new TvPurchaseDelegate(this, android.R.id.content, account, account != null ? account.login : null,
                true, true, true);
        if (savedInstanceState == null) {
            // Only on the first creation; after a re-creation the progress step is not shown
            // again.
            delegate.showProgressStep();
        }
    }

    @NonNull
    @Override
    protected PurchaseDelegate getDelegate() {
        return delegate;
    }

    /**
     * A newly created account goes on on the subscribe screen of the offer, which sends the
     * subscription link to its contact.
     */
    @Override
    protected void openAccountDetails(String login, String msisdn) {
        // Copies the product identifiers and image of the delegate's current offer into a CmsOffer
        // of type OTT, the form the subscribe screen takes as its offer extra.
        OttOffer offer = delegate.getOffer();
        CmsOffer cmsOffer = new CmsOffer();
        cmsOffer.setCatalogId(offer.getProduct().getCatalogId());
        cmsOffer.setImageUrl(offer.getProduct().getImageUrl());
        cmsOffer.setProductId(offer.getProduct().getProductId());
        cmsOffer.setServiceId(offer.getProduct().getServiceId());
        cmsOffer.setType(CmsOffer.OfferType.OTT.name());

        Intent intent = new Intent(this, SubscribeActivity.class);
        intent.putExtra(SubscribeActivity.OFFER_EXTRA, cmsOffer);
        intent.putExtra(SubscribeActivity.LOGIN_EXTRA, login);
        intent.putExtra(SubscribeActivity.MSISDN_EXTRA, msisdn);
        startActivity(intent);
    }

    /**
     * The confirmation screen ends the flow: back to the content, with the outcome as result.
     */
    @Override
    protected void onPurchaseResult(PurchaseDelegate.PurchaseResult result, OttOffer offer, String login) {
        // Only SUCCESS maps to RESULT_OK; any other outcome returns RESULT_CANCELED to the caller
        // before the screen closes.
        setResult(result == PurchaseDelegate.PurchaseResult.SUCCESS ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
