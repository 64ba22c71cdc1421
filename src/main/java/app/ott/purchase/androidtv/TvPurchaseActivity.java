/*
 * Base Android TV activity that hands offer payment to a separate SubscribeActivity and reports
 * the outcome through the abstract onSucceeded and onCancelled. openAccountDetails stores the
 * login and msisdn and shows SubscribeOffersFragment. showPayment then stores the offer and starts
 * SubscribeActivity for a result, passing those values as extras. Because login and msisdn start
 * as empty strings, a payment started before openAccountDetails sends empty strings. Verify errors
 * show a failure ConfirmationFragment built from the stored offer and login.
 */
package app.ott.purchase.androidtv;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.FragmentActivity;

import app.inapp.ott.checkout.ConfirmationFragment;
import app.inapp.ott.checkout.SubscribeOffersFragment;
import app.ott.purchase.PurchaseDelegate;
import app.ott.purchase.callback.OfferListener;
import app.ott.purchase.callback.ResultListener;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;
import com.welvelia.android.selfcare.ott.ui.androidtv.in_app_purchase_v1.SubscribeActivity;
import com.welvelia.android.selfcare.ott.ws.cms.CmsOffer;

public abstract class TvPurchaseActivity extends FragmentActivity implements OfferListener, ResultListener {


    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(TvPurchaseActivity.class);

    /**
     * Request code that onActivityResult matches to pick out results coming from
     * SubscribeActivity.
     */
    private final int subscribeRequest = 1;

    private String login = "";

    private String msisdn = "";

    private OttOffer offer;

    private void showInAppError(PurchaseDelegate.PurchaseError error, String message) {
        // Uses the offer stored by showPayment, which is still null if no payment was started.
        GuidedStepSupportFragment fragment = ConfirmationFragment.newFailureInstance(offer, login, error, null);
        GuidedStepSupportFragment.add(getSupportFragmentManager(), fragment);
    }

    @Override
    public void showVerifyError(PurchaseDelegate.PurchaseError error, String message) {
        showInAppError(error, message);
    }

    @Override
    public void handleResult(PurchaseDelegate.PurchaseResult result, OttOffer offer, String message) {

    }

    @Override
    public void showIntro() {

    }


    @Override
    public void showPayment(@NonNull OttOffer offer) {
        this.offer = offer;
        startSubscribeActivity(offer);
    }

    @Override
    public void showOfferInfo(OttOffer offer) {

    }


    protected void openAccountDetails(String login, String msisdn) {
        this.login = login;
        this.msisdn = msisdn;
        SubscribeOffersFragment fragment = SubscribeOffersFragment.newInstance(login, false, false, false);
        // Added over android.R.id.content without a back stack entry.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public void onDone() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and RESULT_CANCELED are acted on; any other result code, and any other
        // request code, is ignored.
        if (requestCode == subscribeRequest) {
            if (resultCode == Activity.RESULT_OK) {
                onSucceeded();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                onCancelled();
            }

        }
    }

    protected void startSubscribeActivity(OttOffer offer) {
        // Copies the product's catalog, image, product and service ids into a CmsOffer of type
        // OTT, the form sent as the s_bks_offer extra.
        com.welvelia.android.selfcare.ott.ws.cms.CmsOffer cmsOffer = new CmsOffer();
        cmsOffer.setCatalogId(offer.getProduct().getCatalogId());
        cmsOffer.setImageUrl(offer.getProduct().getImageUrl());
        cmsOffer.setProductId(offer.getProduct().getProductId());
        cmsOffer.setServiceId(offer.getProduct().getServiceId());
        cmsOffer.setType(CmsOffer.OfferType.OTT.name());

        Intent intent = new Intent(TvPurchaseActivity.this, SubscribeActivity.class);
        intent.putExtra("s_bks_offer", cmsOffer);
        intent.putExtra("s_bks_login", login);
        intent.putExtra("s_bks_msisdn", msisdn);
        // Start activity and get callbacks
        startActivityForResult(intent, subscribeRequest);
    }


    /**
     * Called when SubscribeActivity returns RESULT_CANCELED.
     */
    public abstract void onCancelled();

    /**
     * Called when SubscribeActivity returns RESULT_OK.
     */
    public abstract void onSucceeded();


}
