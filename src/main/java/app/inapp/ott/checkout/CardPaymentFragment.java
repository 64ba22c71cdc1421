/*
 * Collects bank card details in four guided steps (card type, number, expiry, security code) and
 * sends them to the SDK for verification. The type, number, expiry and code steps come from
 * onCreateActions; the card type choices are filled in onResume, and the other steps stay disabled
 * until a type is checked. Pressing submit runs validateCardForm(). Its expiry check also stores
 * the MMYY string that submitPayment() sends with the number, code and token from the arguments.
 * The SDK result is handed to the host activity's ErrorListener. The subscription is dropped in
 * onDestroyView.
 */
package app.inapp.ott.checkout;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v17.leanback.widget.GuidedDatePickerAction;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import app.ui.spinner.SpinnerHelper;
import app.ott.sdk.OttSdk;
import app.ott.purchase.PurchaseDelegate;
import app.ott.purchase.callback.ErrorListener;
import com.welvelia.android.sfrplay.R;
import app.ott.purchase.androidtv.OfferGuidanceFragment;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observer;
import rx.Subscription;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment collecting the bank card details and submitting them for validation.
 */

public class CardPaymentFragment extends OfferGuidanceFragment {

    /**
     * Top-level action ids, numbered 1 to 5 in screen order. refreshAction() and findActionById()
     * look steps up by these values.
     */
    private static final int STEP_CARD_TYPE = 1;
    private static final int STEP_CARD_NUMBER = STEP_CARD_TYPE + 1;
    private static final int STEP_CARD_EXPIRY = STEP_CARD_NUMBER + 1;
    private static final int STEP_CARD_SECURITY_CODE = STEP_CARD_EXPIRY + 1;
    private static final int STEP_SUBMIT = STEP_CARD_SECURITY_CODE + 1;

    /**
     * Ids of the sub-choices under the card type step. onSubGuidedActionClicked() compares the
     * clicked sub-action's id against them to pick the logo.
     */
    private static final int CARD_TYPE_CB = 5;
    private static final int CARD_TYPE_VISA = 6;
    private static final int CARD_TYPE_MASTERCARD = 7;

    /**
     * Bundle keys written by newInstance() and read back in onCreate().
     */
    private static final String ARG_OFFER = "p_bkp_ottoffer";
    private static final String ARG_STEPS_COUNT = "p_bki_stepscount";
    private static final String ARG_STEPS_CURRENT = "p_bki_stepscurrent";
    private static final String ARG_SLIMPAY_TOKEN = "p_bks_slimpay_token";

    /**
     * MMYY text filled as a side effect of isExpirationValid(). submitPayment() reads it only
     * after validateCardForm() has succeeded, so it always comes from the current picker value.
     */
    private String expiryDate = "";

    private OttOffer offer;
    private int stepsCount;
    private int stepsCurrent;
    private String slimpayToken;

    private static final Logger LOG = LoggerFactory.getLogger(CardPaymentFragment.class);

    /**
     * Host activity cast in onAttach() and cleared in onDetach(). Callbacks check it for null
     * because they may arrive after detach.
     */
    private ErrorListener listener;
    /**
     * Pending verification call, unsubscribed in onDestroyView so its callbacks stop once the view
     * is gone.
     */
    private Subscription subscription;

    /**
     * Show error view
     */
    private void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    private boolean validateCardForm() {
        // An empty field is cleared first, and the emptiness test is then repeated on the
        // resulting text.
        if (getActionText(STEP_CARD_NUMBER).isEmpty()) {
            clearActionText(STEP_CARD_NUMBER);
        }
        if (getActionText(STEP_CARD_SECURITY_CODE).isEmpty()) {
            clearActionText(STEP_CARD_SECURITY_CODE);
        }
        // Checks run in a fixed order, and the first failure shows its message and stops. The
        // expiry check comes last, so expiryDate is refreshed only when the number and code have
        // passed.
        if (getActionText(STEP_CARD_NUMBER).isEmpty() || getActionText(STEP_CARD_SECURITY_CODE).isEmpty()) {
            showErrorMessage(getString(R.string.tv_inapp_create_ott_account_missing_data_error));
            return false;
        }
        if (!isCardNumberValid(getActionText(STEP_CARD_NUMBER))) {
            showErrorMessage(getString(R.string.tv_inapp_cb_invalid_card_number));
            return false;
        }
        if (!isCvvValid(getActionText(STEP_CARD_SECURITY_CODE))) {
            showErrorMessage(getString(R.string.tv_inapp_cb_invalid_card_cvv));
            return false;
        }
        if (!isExpirationValid(findActionById((long) STEP_CARD_EXPIRY))) {
            showErrorMessage(getString(R.string.tv_inapp_cb_invalid_card_expiration));
            return false;
        }
        return true;
    }

    private static boolean isCvvValid(CharSequence cardCvv) {
        // Accepts exactly three digits: "123" passes, while "12", "1234" and "12a" fail. Null
        // returns false.
        return cardCvv != null &&
                TextUtils.isDigitsOnly(cardCvv) &&
                (cardCvv.length() == 3);
    }

    private void showErrorMessage(String message) {
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(message);
    }


    /**
     * Is expiry date valid ?
     *
     * @param expiry action
     * @return true if valid
     */
    private boolean isExpirationValid(GuidedAction expiry) {
        // The expiry action is cast to GuidedDatePickerAction, so STEP_CARD_EXPIRY must stay built
        // with GuidedDatePickerAction.Builder in onCreateActions(List, Bundle). The value read is
        // in epoch milliseconds.
        long expiryDatel = ((GuidedDatePickerAction) expiry).getDate();

        // The picked date is loaded into a Calendar so that the month and year can be read
        // separately.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(expiryDatel);

        // Transforms expiry date in format MMYY and store it for final query
        expiryDate = padTwoDigits(cal.get(Calendar.MONTH) + 1) + Integer.toString(cal.get(Calendar.YEAR)).substring(2);

        // The check is valid only when the current instant is strictly before the picked date.
        return Calendar.getInstance().before(cal);
    }

    private String padTwoDigits(int i) {
        String n = Integer.toString(i);
        String j = n;
        // Only single-digit values get a leading zero: 7 gives "07", and 12 stays "12".
        if (n.length() == 1) {
            j = "0" + n;
        }
        return j;
    }


    /**
     * Refresh the actions associated to card
     */
    private void refreshCardActions() {
        // Enables and focuses every step after the card type. All of them are created disabled, so
        // nothing past the type can be edited until a type is chosen.
        refreshAction(STEP_CARD_NUMBER);
        refreshAction(STEP_CARD_EXPIRY);
        refreshAction(STEP_CARD_SECURITY_CODE);
        refreshAction(STEP_SUBMIT);
    }

    /**
     * Validates and submits the card form when the submit action is clicked.
     *
     * @param action Parameters
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        switch ((int) action.getId()) {
            // Only the submit id is handled here, and clicks on other actions are ignored. The
            // spinner is shown only when validation passes; submitPayment()'s callbacks hide it
            // again.
            case STEP_SUBMIT:
                showErrorView();
                // validate fields
                if (validateCardForm()) {
                    SpinnerHelper.show(this);
                    submitPayment(getActionText(STEP_CARD_NUMBER), expiryDate, getActionText(STEP_CARD_SECURITY_CODE));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the logo of the chosen card type
     *
     * @param action Parameters
     * @return always true
     */
    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // Only a check reacts, so an unchecked sub-action leaves the icon and the step states as
        // they are. The card type row is notified both before and after its icon changes.
        if (action.isChecked()) {
            notifyActionChanged(findActionPositionById((long) STEP_CARD_TYPE));

            // logo of the chosen card type
            if (action.getId() == CARD_TYPE_CB) {
                findActionById((long) STEP_CARD_TYPE).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.cb));
            } else if (action.getId() == CARD_TYPE_VISA) {
                findActionById((long) STEP_CARD_TYPE).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.visa));
            } else if (action.getId() == CARD_TYPE_MASTERCARD) {
                findActionById((long) STEP_CARD_TYPE).setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.mastercard));
            }
            notifyActionChanged(findActionPositionById((long) STEP_CARD_TYPE));
            this.refreshCardActions();
        }
        // In the leanback library, returning true collapses the sub-action list after a choice.
        return true;
    }

    /**
     * Refreshes the action
     *
     * @param step clicked step
     */
    public void refreshAction(int step) {
        // Widens the step constant to the long id used by GuidedAction. The step must exist in the
        // list built by onCreateActions, since findActionById's result is dereferenced directly.
        long id = step;
        findActionById(id).setEnabled(true);
        findActionById(id).setFocusable(true);
        this.notifyActionChanged(findActionPositionById(id));
    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // The host activity must implement ErrorListener. A failed cast is rethrown as
        // IllegalArgumentException, so the fragment cannot attach to any other activity.
        try {
            this.listener = (ErrorListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implements " + ErrorListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads arguments

        if (null != getArguments()) {
            // Each key is read only when present, so missing offer or step values keep their field
            // defaults (null and 0). A missing token becomes an empty string.
            if (getArguments().containsKey(ARG_OFFER)) {
                offer = getArguments().getParcelable(ARG_OFFER);
            }
            if (getArguments().containsKey(ARG_STEPS_COUNT)) {
                stepsCount = getArguments().getInt(ARG_STEPS_COUNT);
            }
            if (getArguments().containsKey(ARG_STEPS_CURRENT)) {
                stepsCurrent = getArguments().getInt(ARG_STEPS_CURRENT);
            }
            slimpayToken = getArguments().getString(ARG_SLIMPAY_TOKEN, "");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds the card type choices again

        final List<GuidedAction> list = findActionById((long) STEP_CARD_TYPE).getSubActions();
        // The sub-actions are cleared before being added again, so repeated resumes do not pile up
        // duplicate choices. The shared checkSetId makes the three choices act as a radio group,
        // with one checked at a time.
        list.clear();
        list.add(new GuidedAction.Builder(getActivity())
                .id((long) CARD_TYPE_CB)
                .description("")
                .editable(false)
                .icon(ContextCompat.getDrawable(getActivity(), R.drawable.cb))
                .checkSetId(1)
                .build());
        list.add(new GuidedAction.Builder(getActivity())
                .id((long) CARD_TYPE_VISA)
                .description("")
                .editable(false)
                .icon(ContextCompat.getDrawable(getActivity(), R.drawable.visa))
                .checkSetId(1)
                .build());
        list.add(new GuidedAction.Builder(getActivity())
                .id((long) CARD_TYPE_MASTERCARD)
                .description("")
                .editable(false)
                .icon(ContextCompat.getDrawable(getActivity(), R.drawable.mastercard))
                .checkSetId(1)
                .build());

    }


    /**
     * Called to display UI.
     *
     * @param view               View built (inflated)
     * @param savedInstanceState State saved
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A step count of -1 selects the plain payment header instead of the "step X of Y" title.
        if(stepsCount != -1) {
            // Show step progress
            showStepProgress(stepsCurrent,stepsCount);
        }else {
            // display step progression
            showPaymentHeader();
        }


        // Load image from url
        loadOfferImage(offer.getProduct().getImageUrl());
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                return R.layout.androidtv_inapp_generic_guidance_fragment;
            }
        };
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_InApp_Ott_Cb;
    }

    /**
     * Displays the header step
     */
    public void showPaymentHeader() {
        showDescriptions(getString(R.string.tv_inapp_step_create_payment),
                getString(R.string.tv_inapp_cb_card_bottom_info));
    }

    /**
     * Creates a new instance of the payment fragment
     *
     * @param offer Product selected
     * @return New instance
     */
    public static CardPaymentFragment newInstance(OttOffer offer, String slimpayToken, int stepsCount, int stepsCurrent) {
        // The values are stored in the arguments Bundle, and onCreate() reads them back.
        final CardPaymentFragment fragment = new CardPaymentFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_OFFER, offer);
        args.putInt(ARG_STEPS_COUNT, stepsCount);
        args.putInt(ARG_STEPS_CURRENT, stepsCurrent);
        args.putString(ARG_SLIMPAY_TOKEN, slimpayToken);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Card number validation by Luhn algorithm
     *
     * @param cardNum Card number to check
     * @return Is Valid boolean
     */
    public boolean isValidCardNumber(String cardNum) {
        // Any text that does not parse as a long returns false, including the empty string.
        try {
            Long.parseLong(cardNum);
        } catch (NumberFormatException e) {
            return false;
        }

        int j;
        int k;
        // Walks the digits from right to left and doubles every second one. A doubled value above
        // 9 becomes (value % 10) + 1, which equals value - 9. Example "59": 9 adds 9, then 5
        // doubles to 10 and becomes 1, so the total is 10 and the number is valid.
        int index = cardNum.length() - 1;
        int parity = 0;
        int total = 0;

        while (index >= 0) {
            j = Integer.parseInt(cardNum.substring(index, index + 1));
            if (parity != 0) {
                j *= 2;
            }
            if (j > 9) {
                k = j % 10;
                j = k + 1;
            }
            total += j;
            index--;
            parity ^= 1;
        }
        boolean isValid = (total % 10 == 0);
        return isValid;
    }

    /**
     * ShowStepProgress
     *
     * @param stepsCurrent CurrentStep
     * @param stepsCount   Total Steps
     */
    public void showStepProgress(int stepsCurrent, int stepsCount) {
        // The step title shows the current and total counts with the payment step label, and the
        // card info text goes beneath it.
        this.setStepTitle(
                getString(R.string.tv_inapp_step_top, Integer.toString(stepsCurrent), Integer.toString(stepsCount),
                        getString(R.string.tv_inapp_step_create_payment)),
                getString(R.string.tv_inapp_cb_card_bottom_info));
    }

    /**
     * Entry action tree
     *
     * @param list             output list of actions
     * @param savedInstanceState saved instance
     */
    @Override
    public void onCreateActions(List<GuidedAction> list, Bundle savedInstanceState) {

        // Displays actions

        // step 1 - card type
        final ArrayList<GuidedAction> testChoiceOption = new ArrayList<>();
        // The card type row is the only action that starts enabled. Its sub-action list starts
        // empty and is filled in onResume().
        list.add(new GuidedAction.Builder(getActivity())
                .id((long) STEP_CARD_TYPE)
                .title(R.string.tv_inapp_cb_type_of_card)
                .subActions(testChoiceOption)
                .build());

        // step 2 - card number
        list.add(new GuidedAction.Builder(getActivity())
                .id((long) STEP_CARD_NUMBER)
                .title(R.string.tv_inapp_cb_card_number)
                .editTitle(R.string.tv_inapp_cb_card_number)
                .descriptionEditInputType(InputType.TYPE_CLASS_NUMBER)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .descriptionEditable(true)
                .enabled(false)
                .focusable(false)
                .build());

        // step 3
        list.add(new GuidedDatePickerAction.Builder(getActivity())
                .id((long) STEP_CARD_EXPIRY)
                .title(R.string.tv_inapp_cb_card_expiration)
                .datePickerFormat("MY")
                .enabled(false)
                .focusable(false)
                .build());

        // step 4
        list.add(new GuidedAction.Builder(getActivity())
                .id((long) STEP_CARD_SECURITY_CODE)
                .title(R.string.tv_inapp_cb_card_security_code)
                .editTitle(R.string.tv_inapp_cb_card_security_code)
                .descriptionInputType(InputType.TYPE_CLASS_NUMBER)
                .descriptionEditInputType(InputType.TYPE_CLASS_NUMBER)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .descriptionEditable(true)
                .focusable(false)
                .enabled(false)
                .build());

        // Submit also starts disabled and is enabled by refreshCardActions() once a card type is
        // checked.
        list.add(new GuidedAction.Builder(getActivity())
                .id((long) STEP_SUBMIT)
                .title(getString(R.string.tv_inapp_cb_submit))
                .editable(false)
                .focusable(false)
                .enabled(false)
                .build());
    }


    /**
     * Simple Luhn algorithm (to check card validity)
     *
     * @param cardTypeForm Card Number in field
     * @return Valid Card Number ?
     */
    private boolean isCardNumberValid(CharSequence cardTypeForm) {
        // The number must pass the Luhn check and be exactly 16 characters long, so a valid
        // 15-digit number is rejected.
        return cardTypeForm != null &&
                isValidCardNumber(cardTypeForm.toString()) &&
                (cardTypeForm.length() == 16);
    }


    /**
     * Submit payment information for validation
     */
    public void submitPayment(String cardNumber, String expiry, String cvv) {
        // Sends the token from the arguments together with the card fields. Both callbacks hide
        // the spinner that onGuidedActionClicked showed.
        subscription = OttSdk.getInstance().getService().verifyCredentials(slimpayToken, cardNumber, expiry, cvv, new Observer<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                SpinnerHelper.hide(CardPaymentFragment.this);
                if (listener != null) {
                    // A failed call is reported as CB_NOT_VALIDATED, and the exception message is
                    // put into the user text.
                    listener.showRecoveryError(PurchaseDelegate.PurchaseError.CB_NOT_VALIDATED,
                            getString(R.string.inapp_error_cb_approval_error, e.getMessage()));
                }
            }

            @Override
            public void onNext(Boolean paymentValidated) {
                SpinnerHelper.hide(CardPaymentFragment.this);
                if (listener != null) {
                    // Any emitted value, true or false, returns the host to the summary.
                    listener.showSummaryAgain();
                }
            }
        });
    }
}
