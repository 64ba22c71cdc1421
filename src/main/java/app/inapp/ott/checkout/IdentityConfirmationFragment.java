/*
 * A Leanback guided step in a TV checkout flow that asks for a password before an order is placed
 * for an offer. onCreate reads the account, token, offer and step numbers from the arguments
 * written by newInstance, and onViewCreated builds the header from them. When the typed password
 * matches the access token held in the account store, createOrder calls the OTT service and
 * reports the result to the host. The host activity must implement SubscriptionListener; it is
 * bound in onAttach and cleared in onDetach, so every callback checks it for null.
 */
package app.inapp.ott.checkout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.GuidedAction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import account.manager.AccountManager2;
import account.api.AccountStore;
import com.dalrera.android.services.account.api.data.BaseAccount;
import app.ui.spinner.SpinnerHelper;
import app.ott.sdk.OttSdk;
import app.ott.purchase.PurchaseDelegate;
import app.ott.purchase.callback.SubscriptionListener;
import com.welvelia.android.sfrplay.R;
import app.ott.purchase.androidtv.OfferGuidanceFragment;
import app.ott.ws.api.OttService;
import com.welvelia.android.selfcare.ott.model.ott.OttOffer;
import com.welvelia.android.selfcare.ott.ui.androidtv.utils.InputValidator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscription;

import java.util.List;

public class IdentityConfirmationFragment extends OfferGuidanceFragment {

    // Constants
    private static final String ARG_ACCOUNT = "bks_ba";
    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use these same
     * constants.
     */
    private static final String ARG_TOKEN = "bks_token";
    private static final String ARG_OFFER = "bkp_ottoffer";

    private static final String ARG_STEPS_COUNT = "bki_stepscount";
    private static final String ARG_STEPS_CURRENT = "bki_stepscurrent";
    private static final Logger LOG7 = LoggerFactory.getLogger(IdentityConfirmationFragment.class);
    /**
     * Action ids assigned in onCreateActions and matched in the click and edit handlers; the
     * spacer action has no id.
     */
    private static final int ACTION_PASSWORD = 1;
    private static final int ACTION_SUBMIT = 2;
    private static final int ACTION_EXIT = 3;
    private static final int ACTION_FORGOT_PASSWORD = 4;

    // Members
    private BaseAccount account;
    private String token;
    private SubscriptionListener listener;
    /**
     * Kept so onDestroyView can unsubscribe a service call still pending when the view goes away.
     */
    private Subscription orderSubscription;
    private OttOffer offer;
    /**
     * A value of -1 makes onViewCreated show the plain identity prompt instead of the numbered
     * step header.
     */
    private int stepsCount;
    private int stepsCurrent;

    private void showIdentityPrompt(String defaultPseudo) {
        showDescriptions(getString(R.string.tv_inapp_step_confirm_identity),
                getString(R.string.tv_inapp_identity_confirmation_description, defaultPseudo));
    }

    private void showError(@NonNull String errorMsg) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(errorMsg);
    }

    /**
     * Prefers the edit description (text still being typed) and falls back to the committed
     * description. It returns an empty string, never null, when both are empty.
     */
    private String getTypedPassword() {
        GuidedAction passwordAction = findActionById(ACTION_PASSWORD);
        String passwordText = "";
        if (!TextUtils.isEmpty(passwordAction.getEditDescription())) {
            passwordText = passwordAction.getEditDescription().toString();
        } else if (!TextUtils.isEmpty(passwordAction.getDescription())) {
            passwordText = passwordAction.getDescription().toString();
        }
        return passwordText;
    }

    // OfferGuidanceFragment
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        if (action.getId() == ACTION_SUBMIT) {
            String password = getTypedPassword();
            checkPassword2(password);
        } else if (action.getId() == ACTION_FORGOT_PASSWORD) {
            // Forgot password hands the account login to the host and does nothing when no
            // listener is attached.
            if(this.listener != null)
                listener.notifyLogin(account.login);
        } else if (action.getId() == ACTION_EXIT) {
            // Exit ends the activity with RESULT_OK rather than a cancel result.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        // Only the password field is handled here. Non-empty text enables submit and runs its
        // click directly, so finishing the keyboard entry submits without moving focus to the
        // button. Empty text leaves submit as it was.
        if (action.getId() == ACTION_PASSWORD) {
            String password = getTypedPassword();
            if (InputValidator.isNotEmpty(password)) {
                findActionById(ACTION_SUBMIT).setEnabled(true);
                onGuidedActionClicked(findButtonActionById(ACTION_SUBMIT));
            }
        }
        return super.onGuidedActionEditedAndProceed(action);
    }

    // Fragments Events
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A failed cast is rethrown as IllegalArgumentException, so the fragment cannot attach
            // to a host that lacks the listener.
            this.listener = (SubscriptionListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implements " + SubscriptionListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            account = arguments.getParcelable(ARG_ACCOUNT);
            // A missing token becomes an empty string, not null.
            token = arguments.getString(ARG_TOKEN, "");
            // Step values are read only when their keys exist; otherwise the fields keep the int
            // default of 0.
            if(arguments.containsKey(ARG_STEPS_COUNT))
                stepsCount = getArguments().getInt(ARG_STEPS_COUNT, 0);
            if(arguments.containsKey(ARG_STEPS_CURRENT))
                stepsCurrent = getArguments().getInt(ARG_STEPS_CURRENT);
            if(arguments.containsKey(ARG_OFFER))
                offer = getArguments().getParcelable(ARG_OFFER);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when createOrder never ran.
        if (orderSubscription != null) {
            orderSubscription.unsubscribe();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so callbacks arriving after detach skip reporting to the host.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set the title view
        if (stepsCount != -1) {
            // For example, stepsCurrent 2 and stepsCount 3 pass "2" and "3" with the step title
            // into the tv_inapp_step_top format.
            showStepHeader(stepsCurrent, stepsCount, account.login);
        }
        else {
            showIdentityPrompt(account.login);
        }
        // The image is loaded only when both the offer and its product are present.
        if(offer != null && offer.getProduct() != null)
            loadOfferImage(offer.getProduct().getImageUrl());
    }

    public void createOrder(){
        // The spinner shown here is hidden in each of the three callbacks below.
        SpinnerHelper.show(this);
        String voucher = null;
        // A voucher is sent only when its code is non-empty; otherwise null goes to the service.
        if(offer.getVoucher() != null && !offer.getVoucher().getVoucherOrPromoCode().isEmpty())
            voucher = offer.getVoucher().getVoucherOrPromoCode();
        // The service method is called changePassword but is passed the token, the catalog,
        // service and product ids, and the voucher. Its subscription is stored for cancellation.
        orderSubscription =  OttSdk.getInstance().getService().changePassword(token,
                offer.getProduct().getCatalogId(),
                offer.getProduct().getServiceId(),
                offer.getProduct().getProductId(), voucher, new OttService.SuccessCallback() {
                    @Override
                    public void onError(Throwable e) {
                        // Errors and pending messages are both reported as PurchaseError.OTHER,
                        // tagged with which path produced them.
                        if(listener != null) {
                            listener.showPaymentError(PurchaseDelegate.PurchaseError.OTHER, "createOrder - onFailure "+e.getMessage());
                        }
                        SpinnerHelper.hide(IdentityConfirmationFragment.this);
                    }

                    @Override
                    public void onMessage(String msg) {
                        if(listener != null) {
                            listener.showPaymentError(PurchaseDelegate.PurchaseError.OTHER, "createOrder - onPendingSubscription("+msg+")");
                        }
                        SpinnerHelper.hide(IdentityConfirmationFragment.this);
                    }

                    @Override
                    public void onSuccess() {
                        // On success the spinner is hidden before the host is asked to show the
                        // checkout.
                        SpinnerHelper.hide(IdentityConfirmationFragment.this);
                        if(listener != null) {
                            listener.showCheckout();
                        }
                    }
                });
    }

    /**
     * All five values are always written here, so each containsKey check in onCreate passes for
     * fragments built this way.
     */
    public static IdentityConfirmationFragment newInstance(@NonNull String accessToken, @NonNull BaseAccount account, @NonNull OttOffer offer, @NonNull int stepsCurrent, @NonNull int stepsCount) {
        IdentityConfirmationFragment fragment = new IdentityConfirmationFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ACCOUNT, account);
        args.putString(ARG_TOKEN, accessToken);
        args.putInt(ARG_STEPS_COUNT, stepsCount);
        args.putInt(ARG_STEPS_CURRENT, stepsCurrent);
        args.putParcelable(ARG_OFFER, offer);
        fragment.setArguments(args);
        return fragment;
    }

    private void showStepHeader(int stepsCurrent, int stepsCount, String billingId){
        setStepTitle(getString(R.string.tv_inapp_step_top, Integer.toString(stepsCurrent), Integer.toString(stepsCount), getString(R.string.tv_inapp_step_confirm_identity)),
                getString(R.string.tv_inapp_identity_confirmation_description, billingId));
    }

    private void checkPassword2(String password) {
        try {
            // Looks up the account manager for this account type, then its store, then the
            // account's access token. Submit proceeds only on an exact string match.
            if (AccountManager2.getInstance().getAccount(account.getAccountType()).getAccountStore().getAccessToken(account).equals(password)) {
                createOrder();
            }
            else {
                // Error on id
                clearActionText(ACTION_PASSWORD);
                // On a mismatch the field is cleared and submit disabled before the error text is
                // shown.
                findActionById(ACTION_SUBMIT).setEnabled(false);
                onGuidedActionClicked(findButtonActionById(ACTION_SUBMIT));
                showError(getString(R.string.tv_inapp_identity_confirmation_password_error));
            }
        } catch (AccountStore.MissingAccountException | AccountManager2.AccountNotFoundException | AccountStore.AccountTokenException e) {
            if(listener != null) {
                listener.showPaymentError(PurchaseDelegate.PurchaseError.OTHER, "checkPassword() "+e.getMessage());
            }
        }
    }

    // Guided step actions
    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Set up actions
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_PASSWORD)
                .title(getString(R.string.tv_inapp_identity_confirmation_password))
                .editTitle(getString(R.string.tv_inapp_identity_confirmation_password))
                .descriptionInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .descriptionEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .descriptionEditable(true)
                .build());

        // Submit starts disabled and is enabled only from onGuidedActionEditedAndProceed once the
        // password is non-empty.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_SUBMIT)
                .title(R.string.tv_inapp_identity_confirmation_submit)
                .enabled(false)
                .build());

        // An action with no id, neither focusable nor enabled, spacing the submit button from the
        // link actions below it.
        actions.add(new GuidedAction.Builder(getActivity())
                .focusable(false)
                .enabled(false)
                .build());
        // Forgot password and exit are always enabled, so they stay usable before any password is
        // typed.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_FORGOT_PASSWORD)
                .title(R.string.tv_inapp_identity_confirmation_forgot_password)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_EXIT)
                .title(R.string.tv_inapp_identity_confirmation_exit)
                .build());
    }

}
