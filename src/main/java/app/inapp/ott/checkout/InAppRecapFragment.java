package app.inapp.ott.checkout;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.GuidedAction;
import android.view.View;

import app.ui.spinner.SpinnerHelper;
import app.ott.sdk.OttSdk;
import app.ott.purchase.PurchaseDelegate;
import app.ott.purchase.callback.ResourceListener;
import com.welvelia.android.sfrplay.R;
import app.ott.purchase.androidtv.OfferGuidanceFragment;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observer;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public class InAppRecapFragment extends OfferGuidanceFragment {
    // Fragment arguments
    private static final Logger LOG = LoggerFactory.getLogger(InAppRecapFragment.class);
    /**
     * Keys are read both from arguments and through restoreArguments.
     */
    private static String ARG_LOGIN = "rs_bks_login";
    private static String ARG_TOKEN = "rs_bks_token";
    private static String ARG_OFFER = "rs_bks_ottoffer";
    private static final int STEP_ACTION_CONTINUE = 1;

    private ArrayList<String> steps;
    private OttOffer offer;
    private int currentStep;
    private String token;
    private String login;
    private ResourceListener listener;
    private Subscription subscription;
    /**
     * Becomes true only after checkPayment answers. It decides whether Continue calls
     * showOfferStep or showStatus.
     */
    private boolean paymentChecked = false;

    /**
     * Parse the list of steps, load illustration and finally displays the recap fragment
     */
    public void displayRecap() {
        // Each step is rendered as its numbered label followed by "\n \n".
        String recapSteps = "";
        for (int i = 0; i < steps.size(); i++) {
            recapSteps += getString(R.string.tv_inapp_step_number, Integer.toString(i + 1), steps.get(i) + "\n" + " \n");
        }
        // Removes last line
        if (!recapSteps.isEmpty()) {
            // Drops the three trailing characters "\n \n" added after the last step. The list is
            // empty-safe because of the isEmpty guard.
            recapSteps = recapSteps.substring(0, recapSteps.length() - 3);
        }

        setStepTitle(getString(R.string.tv_inapp_step_recap_steps), recapSteps);

        // Loads image
        loadOfferImage(offer.getProduct().getImageUrl());

        // Stops the spinner
        SpinnerHelper.hide(this);
    }

    /**
     * Builds the general step list when the user is authenticated
     */
    public void buildIdentitySteps() {
        steps.clear();
        steps.add(getString(R.string.tv_inapp_step_basket));

        // The identity step is added unless a voucher exists that needs no payment and does
        // require identity. currentStep is the 1-based number of the step that follows.
        if (offer == null || offer.getVoucher() == null || offer.getVoucher().requiresPayment() || !offer.getVoucher().isIdentityRequired()) {
            steps.add(getString(R.string.tv_inapp_step_confirm_identity));
            currentStep = 2;
        } else {
            currentStep = 1;
        }
    }

    /**
     * Restore the arguments : existing offer, user and payment method
     *
     * @param savedInstanceState Instance state
     */
    public void restoreArguments(Bundle savedInstanceState) {
        // A null bundle leaves login, token and offer unchanged.
        if (savedInstanceState != null) {
            login = savedInstanceState.getString(ARG_LOGIN, null);
            token = savedInstanceState.getString(ARG_TOKEN, null);
            if (savedInstanceState.containsKey(ARG_OFFER)) {
                offer = savedInstanceState.getParcelable(ARG_OFFER);
            }
        }
    }

    /**
     * Action management
     *
     * @param action Action to process
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        final int itemId = (int) action.getId();
        switch (itemId) {
            case STEP_ACTION_CONTINUE:
                // Before the payment check completes, Continue reports showStatus instead of
                // showOfferStep.
                if (paymentChecked) {
                    if (null != listener) {
                        listener.showOfferStep(currentStep);
                    }
                } else {
                    if (null != listener) {
                        listener.showStatus(currentStep);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * As the fragment is attached to an activity then you must implement ResourceListener.
     *
     * @param context Caller Activity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.listener = (ResourceListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implements " + ResourceListener.class.getName());
        }
    }

    /**
     * Reads the arguments and prepares the steps
     *
     * @param savedInstanceState Instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before restoreArguments and the step builders, which all use it.
        steps = new ArrayList<>();

        // Reads arguments
        this.restoreArguments(getArguments());

        // Checks if payment done
        if (null != login && null != token) {
            checkValidPayment(token);
        } else {
            buildNewAccountSteps();
        }
    }

    /**
     * Cancels the pending payment check
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending checkPayment so its callback does not redraw a destroyed view.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * When it is detached then disable listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Creates recap view
        this.displayRecap();
    }

    /**
     * Builds the general step list (that it is the entry point for initialization by the shopping cart fragment)
     */
    public void buildNewAccountSteps() {
        paymentChecked = false;

        steps.clear();
        steps.add(getString(R.string.tv_inapp_step_create_account));
        steps.add(getString(R.string.tv_inapp_step_basket));
        // Payment is listed when there is no offer or no voucher, or when the voucher requires it.
        // Otherwise currentStep is 2 instead of 3.
        if (null == offer || null == offer.getVoucher()) {
            steps.add(getString(R.string.tv_inapp_step_create_payment));
            currentStep = 3;
        } else if (offer.getVoucher().requiresPayment()) {
            steps.add(getString(R.string.tv_inapp_step_create_payment));
            currentStep = 3;
        } else {
            currentStep = 2;
        }
    }

    /**
     * Builds the general step list when the user exists
     */
    public void buildExistingAccountSteps() {
        steps.clear();
        steps.add(getString(R.string.tv_inapp_step_basket));
        // Same rule as buildNewAccountSteps without the account-creation step, so each currentStep
        // is one lower.
        if (null == offer || null == offer.getVoucher()) {
            steps.add(getString(R.string.tv_inapp_step_create_payment));
            currentStep = 2;
        } else if (offer.getVoucher().requiresPayment()) {
            steps.add(getString(R.string.tv_inapp_step_create_payment));
            currentStep = 2;
        } else {
            currentStep = 1;
        }
    }

    /**
     * Creates a new instance
     *
     * @param user the existing user, if a payment already done
     * @param token the existing payment token
     * @param offer existing offer
     * @return created instance
     */
    public static InAppRecapFragment newInstance(@Nullable String user, @Nullable String token, @NonNull OttOffer offer) {
        Bundle args = new Bundle();
        args.putString(ARG_LOGIN, user);
        args.putString(ARG_TOKEN, token);
        args.putParcelable(ARG_OFFER, offer);
        final InAppRecapFragment fragment = new InAppRecapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If the user owns a payment (tokenPay), then we ask if the payment corresponding to this token is valid.
     *
     * @param tokenPay Token pay given by api
     */
    public void checkValidPayment(String tokenPay) {
        // The spinner is hidden in onError, in onNext and again by displayRecap.
        SpinnerHelper.show(this);
        subscription = OttSdk.getInstance().getService().checkAccountStatus(tokenPay, new Observer<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SpinnerHelper.hide(InAppRecapFragment.this);
                if (null != listener) {
                    // Any error is reported as PurchaseError.OTHER, with the exception message
                    // appended.
                    listener.showLoginError(PurchaseDelegate.PurchaseError.OTHER, "checkValidPayment - onError() {}" + e.getMessage());
                }
            }

            @Override
            public void onNext(Boolean valid) {
                SpinnerHelper.hide(InAppRecapFragment.this);

                // A valid payment skips the payment step
                if (valid) {
                    InAppRecapFragment.this.buildIdentitySteps();
                } else {
                    InAppRecapFragment.this.buildExistingAccountSteps();
                }
                // Set after the step list is rebuilt, so a Continue click only ever sees
                // paymentChecked with matching steps.
                paymentChecked = true;

                // Displays the list of steps
                InAppRecapFragment.this.displayRecap();
            }
        });
    }

    /**
     * Construction of the button
     *
     * @param list All actions
     * @param savedInstanceState instance state
     */
    @Override
    public void onCreateActions(@NonNull List<GuidedAction> list, Bundle savedInstanceState) {
        list.add(new GuidedAction.Builder(getActivity())
                .id((long) STEP_ACTION_CONTINUE)
                .title(R.string.tv_inapp_step_recap_continue)
                .build());
    }
}
