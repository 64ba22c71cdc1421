/*
 * Drives the Android TV purchase flow by turning listener callbacks into leanback fragment
 * transactions on the activity's support fragment manager. Each step call first stores its input
 * (offer, account, login or email) in the inherited fields and adjusts the step and index
 * counters. It then builds the next fragment from those fields, so each fragment sees the values
 * left by earlier calls. Back presses lower the step or pop once from the basket, which is tracked
 * by popped; popped also changes what showStatus shows. Every error callback shows the same
 * failure ConfirmationFragment.
 */
package app.ott.purchase.androidtv;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import app.inapp.ott.checkout.ConfirmationFragment;
import app.inapp.ott.checkout.CardPaymentFragment;
import app.inapp.ott.checkout.CreateOttAccountFragment;
import app.inapp.ott.checkout.HubFragment;
import app.inapp.ott.checkout.IdentityConfirmationFragment;
import app.inapp.ott.checkout.InAppBasketFragment;
import app.inapp.ott.checkout.InAppRecapFragment;
import app.inapp.ott.checkout.SubscribeOffersFragment;
import app.inapp.ott.checkout.TrialOfferFragment;
import app.inapp.ott.checkout.VoucherCodeFragment;
import app.ott.purchase.PurchaseDelegate;
import app.ott.purchase.callback.FlowListener;
import app.ott.purchase.callback.OfferPriceListener;
import app.ott.purchase.callback.SubscriptionListener;
import app.ott.purchase.callback.ViewListener;

import com.dalrera.android.services.account.api.data.BaseAccount;
import com.welvelia.android.selfcare.ott.model.ott.OttOffer;

public class TvPurchaseDelegate extends PurchaseDelegate implements SubscriptionListener, ViewListener, OfferPriceListener, FlowListener {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(TvPurchaseDelegate.class);

    /**
     * Taken from the activity at construction. All transactions go through it except the addAsRoot
     * calls, which take the activity itself.
     */
    private FragmentManager fragmentManager;


    /**
     * Passed to SubscribeOffersFragment together with accountHint; both stay false with the short
     * constructor.
     */
    private boolean loginEnabled = false;

    private boolean accountHint = false;

    /**
     * Passed to every InAppBasketFragment; stays true with the short constructor.
     */
    private boolean animate = true;

    /**
     * Set once the user backs out of InAppBasketFragment or showOfferStep runs, and never cleared
     * here. After that, showStatus reopens the basket with the old step and index instead of
     * restarting at step 1.
     */
    private boolean popped = false;

    public TvPurchaseDelegate(@NonNull FragmentActivity activity, @NonNull int containerId, @Nullable BaseAccount account, @Nullable String accountNumber, boolean loginEnabled, boolean accountHint, boolean animation) {
        super(activity, containerId, account, accountNumber);
        this.fragmentManager = activity.getSupportFragmentManager();
        this.accountHint = accountHint;
        this.loginEnabled = loginEnabled;
        this.animate = animation;
    }

    public TvPurchaseDelegate(@NonNull FragmentActivity activity, @NonNull int containerId, @Nullable BaseAccount account, @Nullable String accountNumber) {
        super(activity, containerId, account, accountNumber);
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    /**
     * Starts the flow by adding a HubFragment as the root guided step in containerId.
     */
    public void showLoadingStep() {
        HubFragment loadingFrag = new HubFragment();
        GuidedStepSupportFragment.addAsRoot(activity, loadingFrag, containerId);
    }


    /**
     * Replaces the container content without a back stack entry; the account login is passed as
     * null when no account is set.
     */
    public void showProgressStep() {
        android.support.v4.app.Fragment fragment = SubscribeOffersFragment.newInstance(account != null ? account.login : null, false, accountHint, loginEnabled);
        fragmentManager.beginTransaction().replace(containerId, fragment).commit();
    }

    /**
     * Unlike showPayment, this uses addAsRoot in containerId rather than add on the fragment
     * manager.
     */
    public void showOfferPayment(OttOffer offer) {
        this.offer = offer;
        InAppRecapFragment fragment = InAppRecapFragment.newInstance(account != null ? account.login : null, login, offer);
        GuidedStepSupportFragment.addAsRoot(activity, fragment, containerId);
    }

    @Override
    public void showStatus(@NonNull int index) {
        // Example: a first call of showStatus(2) sets index 2 and step 1 and opens
        // CreateOttAccountFragment(1, 2, offer). After a back pop, the same call ignores its
        // argument and reopens InAppBasketFragment with the stored step and index.
        if (!popped) {
            this.index = index;
            this.step = 1;
            showStatusFragment();
        } else {
            showOfferFragment();
        }
    }

    private void showStatusFragment() {
        GuidedStepSupportFragment fragment = CreateOttAccountFragment.newInstance(step, index, offer);
        GuidedStepSupportFragment.add(fragmentManager, fragment);
    }

    @Override
    public void showLoginError(PurchaseDelegate.PurchaseError error, String message) {
        showInAppError(error, message);
    }

    @Override
    public void showConnectionError(PurchaseDelegate.PurchaseError error, String message) {
        showInAppError(error, message);
    }

    @Override
    public void showRetryError(PurchaseError error, String message) {
        showInAppError(error, message);
    }

    @Override
    public void finishFlow() {
        activity.finish();
    }


    @Override
    public void showAccountDetails(String login, String msisdn) {

    }

    /**
     * Stores the chosen account, uses the account number as the login, then advances one step. For
     * example, step 1 becomes 2 and the basket opens at step 2.
     */
    @Override
    public void setAccount(BaseAccount account, String accountNumber) {
        this.account = account;
        this.login = accountNumber;
        step++;
        showOfferFragment();
    }


    @Override
    public void showConfirmation(OttOffer offer) {
        // The argument is not used; the success fragment reads the offer stored by an earlier step
        // call.
        showConfirmationFragment();
    }


    /**
     * Advances the step before building the fragment, so IdentityConfirmationFragment receives the
     * new value; for example, step 2 becomes 3.
     */
    @Override
    public void showSubscriptionStep(OttOffer offer) {
        this.offer = offer;
        step++;
        showSubscriptionFragment();
    }

    @Override
    public void showPayment(OttOffer offer) {
        this.offer = offer;
        showPaymentFragment();
    }

    @Override
    public void showOfferInfo(OttOffer offer) {
        this.offer = offer;
        showOfferSummaryFragment();
    }

    @Override
    public void showOfferSummary(OttOffer offer) {
        this.offer = offer;
        showOfferSummaryFragment();
    }

    private void showOfferSummaryFragment() {
        GuidedStepSupportFragment fragment = TrialOfferFragment.newInstance(offer);
        GuidedStepSupportFragment.add(fragmentManager, fragment);
    }

    @Override
    public void resetFlow() {
    }

    @Override
    public void showCancelError(PurchaseError error, String message) {
        showInAppError(error, message);
    }

    @Override
    public void showPaymentError(@NonNull PurchaseError error, @NonNull String message) {
        showInAppError(error, message);
    }

    @Override
    public void onDone() {

    }

    @Override
    public void showGenericError(PurchaseError error, String message) {
        showInAppError(error, message);
    }

    @Override
    public void showVerifyError(PurchaseError error, String message) {
        showInAppError(error, message);
    }

    @Override
    public void showRenewal(OttOffer offer) {
        this.offer = offer;
        showOfferSummaryFragment();
    }


    @Override
    public void showCheckout() {
        showConfirmationFragment();
    }

    /**
     * Returns true only while a ConfirmationFragment is on top, which makes PurchaseActivity drop
     * the press. Every other case returns false, so the activity's default back handling also
     * runs.
     */
    @Override
    public boolean onBackPressed() {
        GuidedStepSupportFragment currentFragment = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(fragmentManager);

        if (currentFragment != null && currentFragment instanceof InAppBasketFragment) {
            // Only the first back press on the basket pops an extra back stack entry here, before
            // the activity's own handling. Later presses on a basket leave the stack to the
            // activity.
            if (!popped) {
                fragmentManager.popBackStack();
                popped = true;
            }
        } else if (currentFragment != null && currentFragment instanceof ConfirmationFragment) {
            return true;
        } else {
            step--;
        }
        return false;
    }

    @Override
    public void showIntro() {
        showIntroFragment();
    }

    /**
     * Shows the same VoucherCodeFragment as showIntro.
     */
    @Override
    public void showHelp() {
        showIntroFragment();
    }

    @Override
    public void showAccountChooser() {
        showAccountFragment();
    }

    @Override
    public void showOfferChooser() {
        showPaymentFragment();
    }

    @Override
    public void showSummaryAgain() {
        showConfirmationFragment();
    }


    @Override
    public void handleResult(PurchaseResult result, OttOffer offer, String login) {
    }


    @Override
    public void notifyLogin(String login) {
    }


    /**
     * The second argument, named login by the interface, is stored as the email. It is handed to
     * CardPaymentFragment together with the incremented step.
     */
    @Override
    public void showPriceStep(OttOffer offer, @NonNull String email) {
        this.offer = offer;
        this.email = email;
        step++;
        showPriceFragment();
    }

    /**
     * Restarts counting at step 1 for the given index and sets popped. Later showStatus calls
     * therefore reopen the basket instead of CreateOttAccountFragment.
     */
    @Override
    public void showOfferStep(@NonNull int index) {
        this.index = index;
        this.step = 1;
        popped = true;
        showOfferFragment();
    }

    @Override
    public void showPriceError(PurchaseError error, String message) {
        showInAppError(error, message);
    }

    @Override
    public void showRecoveryError(PurchaseError error, String message) {
        showInAppError(error, message);
    }

    private void showSubscriptionFragment() {
        GuidedStepSupportFragment fragment = IdentityConfirmationFragment.newInstance(login, account, offer, step, index);
        GuidedStepSupportFragment.add(fragmentManager, fragment);
    }

    private void showConfirmationFragment() {
        GuidedStepSupportFragment fragment = ConfirmationFragment.newSuccessInstance(offer, account != null ? account.login : null);
        GuidedStepSupportFragment.add(fragmentManager, fragment);
    }

    /**
     * Builds the failure screen from the stored offer, the account login (null when there is no
     * account) and the error.
     */
    private void showInAppError(PurchaseError error, String message) {
        GuidedStepSupportFragment fragment = ConfirmationFragment.newFailureInstance(offer, account != null ? account.login : null, error, null);
        GuidedStepSupportFragment.add(fragmentManager, fragment);
    }

    /**
     * The basket reads the stored offer, login, step and index, so callers must update those
     * fields first.
     */
    private void showOfferFragment() {
        GuidedStepSupportFragment fragment = InAppBasketFragment.newInstance(offer, login, step, index, animate);
        GuidedStepSupportFragment.add(fragmentManager, fragment);
    }

    private void showPriceFragment() {
        GuidedStepSupportFragment fragment = CardPaymentFragment.newInstance(offer, email, step, index);
        GuidedStepSupportFragment.add(fragmentManager, fragment);
    }

    private void showIntroFragment() {
        GuidedStepSupportFragment fragment = new VoucherCodeFragment();

        GuidedStepSupportFragment.add(fragmentManager, fragment);
    }

    private void showPaymentFragment() {

        InAppRecapFragment fragment = InAppRecapFragment.newInstance(account != null ? account.login : null, login, offer);
        GuidedStepSupportFragment.add(fragmentManager, fragment);
    }

    /**
     * Unlike the guided steps, this adds SubscribeOffersFragment to containerId in a plain
     * transaction with its own back stack entry.
     */
    private void showAccountFragment() {
        Fragment fragment = SubscribeOffersFragment.newInstance(account != null ? account.login : null, false, accountHint, loginEnabled);
        fragmentManager.beginTransaction().addToBackStack(fragment.getTag()).add(containerId, fragment, fragment.getTag()).commit();
    }


    @Override
    public void showAuthError(PurchaseError error, String message) {
        showInAppError(error, message);
    }
}
