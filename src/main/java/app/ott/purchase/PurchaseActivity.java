/*
 * Abstract host activity for the purchase flow that implements the listener callbacks, mostly by
 * forwarding each one to the PurchaseDelegate returned by getDelegate(). The delegate then decides
 * which screen to show. Two callbacks go to subclass hooks instead: showAccountDetails goes to
 * openAccountDetails, and handleResult goes to onPurchaseResult. notifyLogin is not passed on at
 * all. Back presses ask the delegate first and fall back to the default handling only when the
 * delegate declines.
 */
package app.ott.purchase;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import app.ott.purchase.callback.AccountListener;
import app.ott.purchase.callback.ErrorListener;
import app.ott.purchase.callback.FlowListener;
import app.ott.purchase.callback.OfferActionListener;
import app.ott.purchase.callback.OfferListener;
import app.ott.purchase.callback.OfferPriceListener;
import app.ott.purchase.callback.ResourceListener;
import app.ott.purchase.callback.ResultListener;
import app.ott.purchase.callback.SubscriptionListener;
import app.ott.purchase.callback.ViewListener;

import com.dalrera.android.services.account.api.data.BaseAccount;
import com.welvelia.android.selfcare.ott.model.ott.OttOffer;

public abstract class PurchaseActivity extends FragmentActivity
        implements OfferListener, ResourceListener, AccountListener, OfferActionListener, ErrorListener,
        ResultListener, SubscriptionListener, ViewListener, OfferPriceListener, FlowListener {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(PurchaseActivity.class);


    /**
     * Called on every callback, so it must return the same instance for the whole flow. A new
     * delegate on each call would lose the offer, step and index the delegate stores between
     * calls.
     */
    @NonNull
    protected abstract PurchaseDelegate getDelegate();

    /**
     * Target of showAccountDetails; the delegate is not consulted for this callback.
     */
    protected abstract void openAccountDetails(String login, String msisdn);

    /**
     * Target of handleResult, which passes its three arguments through unchanged and in the same
     * order.
     */
    protected abstract void onPurchaseResult(PurchaseDelegate.PurchaseResult result, OttOffer offer, String login);

    @Override
    public void finishFlow() {
        // With TvPurchaseDelegate this finishes the host activity.
        getDelegate().finishFlow();
    }

    @Override
    public void setAccount(BaseAccount account, String accountHint) {
        getDelegate().setAccount(account, accountHint);
    }

    @Override
    public void showPayment(@NonNull OttOffer offer) {
        getDelegate().showPayment(offer);
    }

    @Override
    public void showConfirmation(OttOffer offer) {
        getDelegate().showConfirmation(offer);
    }

    @Override
    public void showSubscriptionStep(OttOffer offer) {
        getDelegate().showSubscriptionStep(offer);
    }

    @Override
    public void showOfferInfo(OttOffer offer) {
        getDelegate().showOfferInfo(offer);
    }

    @Override
    public void resetFlow() {
        getDelegate().resetFlow();
    }


    @Override
    public void showPaymentError(@NonNull PurchaseDelegate.PurchaseError error, @NonNull String message) {
        getDelegate().showVerifyError(error, message);
    }


    @Override
    public void onDone() {
        getDelegate().onDone();
    }


    @Override
    public void showVerifyError(PurchaseDelegate.PurchaseError error, String message) {
        getDelegate().showVerifyError(error, message);
    }


    @Override
    public void showPriceError(PurchaseDelegate.PurchaseError error, String message) {
        getDelegate().showPriceError(error, message);
    }


    @Override
    public void showCheckout() {
        getDelegate().showCheckout();
    }

    /**
     * The delegate gets the first chance, and super.onBackPressed runs only when it returns false.
     * For example, TvPurchaseDelegate returns true while a ConfirmationFragment is on top, so the
     * press is dropped there.
     */
    @Override
    public void onBackPressed() {
        if (!getDelegate().onBackPressed()){
            super.onBackPressed();
        }
    }


    @Override
    public void showIntro() {
        getDelegate().showIntro();
    }


    @Override
    public void showHelp() {
        getDelegate().showHelp();
    }


    @Override
    public void showAccountChooser() {
        getDelegate().showAccountChooser();
    }


    @Override
    public void showOfferChooser() {
        getDelegate().showOfferChooser();
    }


    @Override
    public void showSummaryAgain() {
        getDelegate().showSummaryAgain();
    }


    @Override
    public void showPriceStep(@NonNull OttOffer offer, @NonNull String login) {
        getDelegate().showPriceStep(offer, login);
    }

    /**
     * Not forwarded: the subclass decides how account details are shown.
     */
    @Override
    public void showAccountDetails(String login, String msisdn) {
        openAccountDetails(login, msisdn);
    }

    @Override
    public void showAuthError(PurchaseDelegate.PurchaseError error, String message) {
        getDelegate().showAuthError(error, message);
    }


    @Override
    public void showRetryError(PurchaseDelegate.PurchaseError error, String message) {
        getDelegate().showRetryError(error, message);
    }


    @Override
    public void showLoginError(PurchaseDelegate.PurchaseError error, String message) {
        getDelegate().showLoginError(error, message);
    }


    @Override
    public void showRenewal(OttOffer offer) {
        getDelegate().showRenewal(offer);
    }


    @Override
    public void showConnectionError(PurchaseDelegate.PurchaseError error, String message) {
        getDelegate().showConnectionError(error, message);
    }

    @Override
    public void showGenericError(PurchaseDelegate.PurchaseError error, String message) {
        getDelegate().showGenericError(error, message);
    }

    @Override
    public void showRecoveryError(PurchaseDelegate.PurchaseError error, String message) {
        getDelegate().showRecoveryError(error, message);
    }

    @Override
    public void showCancelError(PurchaseDelegate.PurchaseError error, String message) {
        getDelegate().showCancelError(error, message);
    }

    @Override
    public void handleResult(PurchaseDelegate.PurchaseResult result, OttOffer offer, String message) {
        onPurchaseResult(result, offer, message);
    }

    @Override
    public void showOfferStep(@NonNull int index) {
        getDelegate().showOfferStep(index);
    }

    @Override
    public void showOfferSummary(OttOffer offer) {
        getDelegate().showOfferSummary(offer);
    }

    /**
     * Left empty, so the login never reaches the delegate from here.
     */
    @Override
    public void notifyLogin(String login) {

    }

    @Override
    public void showStatus(@NonNull int index) {
        getDelegate().showStatus(index);
    }

}
