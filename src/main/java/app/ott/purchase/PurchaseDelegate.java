package app.ott.purchase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import app.ott.purchase.callback.AccountListener;
import app.ott.purchase.callback.BackPressHandler;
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

/**
 * Shared state for one purchase flow plus every listener callback; subclasses decide which screen
 * each callback shows.
 */
public abstract class PurchaseDelegate implements OfferListener, ResourceListener, AccountListener,
        OfferActionListener, ErrorListener, ResultListener, SubscriptionListener, ViewListener,
        OfferPriceListener, FlowListener, BackPressHandler {

    public enum PurchaseError {
        EMPTY_USER_PROFILE, USER_NOT_ELLIGIBLE_TO_PRODUCT, PENDING_SUBSCRIPTION, CB_NOT_VALIDATED, OTHER
    }

    public enum PurchaseResult {
        SUCCESS, FAILURE
    }

    /**
     * Position of the selected offer, passed along to each step screen.
     */
    protected int index;

    /**
     * Step counter shown by the step screens; subclasses raise and lower it as the user moves
     * forward and back.
     */
    protected int step;

    /**
     * Id of the view that hosts the flow's fragments.
     */
    protected int containerId;

    /**
     * May be null when the flow starts without a known account.
     */
    protected BaseAccount account;

    protected String login;

    protected OttOffer offer;

    protected PurchaseResult result;

    protected String email;

    protected FragmentActivity activity;

    /**
     * account and accountNumber may be null; accountNumber becomes the initial login.
     */
    public PurchaseDelegate(@NonNull FragmentActivity activity, int containerId, @Nullable BaseAccount account, @Nullable String accountNumber) {
        this.activity = activity;
        this.containerId = containerId;
        this.account = account;
        this.login = accountNumber;
    }

    /**
     * Get the user login name.
     *
     * @return the current user login name.
     */
    public String getLogin() {
        return login;
    }

    /**
     * Get the current offer
     *
     * @return the current offer.
     */
    public OttOffer getOffer() {
        return offer;
    }

    /**
     * Set the current index for the offer flow.
     *
     * @param index the current index for the offer flow.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Set the current step for the offer flow.
     *
     * @param step the current step for the offer flow.
     */
    public void setStep(int step) {
        this.step = step;
    }

    /**
     * Get the current index for the offer flow.
     *
     * @return the current index for the offer flow.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Set the offer to purchase.
     *
     * @param offer the offer to purchase.
     */
    public void setOffer(OttOffer offer) {
        this.offer = offer;
    }

    /**
     * Set the user login name.
     *
     * @param login the user login name.
     */
    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * Get the user email address.
     *
     * @return the user email address.
     */
    public String getEmail() {
        return email;
    }

    /**
     * Get the final result of the offer subscription.
     *
     * @return the final result of the offer subscription.
     */
    public PurchaseResult getResult() {
        return result;
    }

    /**
     * Get the current step for the offer flow.
     *
     * @return the current step for the offer flow.
     */
    public int getStep() {
        return step;
    }

    /**
     * Set the result of the offer subscription.
     *
     * @param result the result of the offer subscription.
     */
    public void setResult(PurchaseResult result) {
        this.result = result;
    }

    /**
     * Set the user email address.
     *
     * @param email the user email address.
     */
    public void setEmail(String email) {
        this.email = email;
    }
}
