/*
 * Collects first name, last name, email, mobile number and password in a leanback guided-step
 * form, checks them locally and, when all pass, sends them to the OTT service to create the
 * account. onCreate reads the step numbers and an optional offer from the arguments written by
 * newInstance; onViewCreated binds the guidance views and fills the step header and offer image;
 * onCreateActions builds the editable fields. Pressing submit runs validateFields, shows a spinner
 * and calls createOttAccount, whose callbacks hide the spinner and either pass the email and
 * password to the host AccountListener or show an error. The host activity must implement
 * AccountListener, and the pending request is cancelled in onDestroyView.
 */
package app.inapp.ott.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;

import app.ott.sdk.OttSdk;
import app.ott.purchase.PurchaseDelegate.PurchaseError;
import app.ott.purchase.callback.AccountListener;
import app.ott.purchase.androidtv.OfferGuidanceFragment;
import app.media.android.lib.ott.ui.androidtv.R;
import app.ott.ws.api.OttService;
import app.ui.spinner.SpinnerHelper;

import com.welvelia.android.selfcare.ott.model.ott.OttOffer;
import com.welvelia.android.selfcare.ott.ui.androidtv.utils.InputValidator;
import com.welvelia.androidtv.common.settings.SettingsAboutWebviewActivity;

import rx.Subscription;

import java.util.List;

/**
 * Fragment which creates a customer account for the OTT checkout flow.<br/>
 * Displays the form with all the fields containing the infos requested to create the OTT user account
 * and triggers the creation.
 */
public class CreateOttAccountFragment extends OfferGuidanceFragment {

    /**
     * Logger
     */
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(CreateOttAccountFragment.class);

    /**
     * Argument key: steps count
     */
    private static final String ARG_STEPS_COUNT = "r_bki_steps_count";

    /**
     * Argument key: current step
     */
    private static final String ARG_STEPS_CURRENT = "r_bki_steps_current";

    /**
     * Argument key: OTT offer
     */
    private static final String ARG_OTT_OFFER = "r_bkp_ott_offer";

    /**
     * Gui actions constants
     */
    private static int ACTION_FIRST_NAME = 1;
    /**
     * Ids are chained from ACTION_FIRST_NAME, giving first name 1, last name 2, email 3, password
     * 4, msisdn 5, rgpd 6 and submit 7; only their distinctness matters to the click handler and
     * getActionText, while the order shown on screen comes from onCreateActions.
     */
    private static int ACTION_LAST_NAME = ACTION_FIRST_NAME + 1;
    private static int ACTION_EMAIL = ACTION_LAST_NAME + 1;
    private static int ACTION_PASSWORD = ACTION_EMAIL + 1;
    private static int ACTION_MSISDN = ACTION_PASSWORD + 1;
    private static int ACTION_RGPD = ACTION_MSISDN + 1;
    private static int ACTION_SUBMIT = ACTION_RGPD + 1;

    /**
     * Steps management: total number of steps
     */
    private int stepsCount;

    /**
     * Steps management: current step
     */
    private int stepCurrent;

    /**
     * OTT offer the account is created for
     */
    private OttOffer ottOffer = null;

    /**
     * listener class
     */
    private AccountListener listener;

    /**
     * Subscription
     */
    private Subscription subscription;

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Submit only starts the request when validateFields returns true; otherwise
        // validateFields has already put the reason in errorView.
        if (action.getId() == ACTION_SUBMIT) {
            if (validateFields()) {
                // The spinner is shown only after validation passes, and each createOttAccount
                // callback hides it again.
                SpinnerHelper.show(this);
                // Field texts are read at click time and passed in the order createOttAccount
                // expects: first name, last name, email, mobile number, password.
                createOttAccount(getActionText(ACTION_FIRST_NAME), getActionText(ACTION_LAST_NAME), getActionText(ACTION_EMAIL), getActionText(ACTION_MSISDN), getActionText(ACTION_PASSWORD));
            }
        } else if (action.getId() == ACTION_RGPD) {
            // The data-protection action opens the in-app web view activity, which receives the
            // policy page through its EXTRA_URL extra.
            Intent intent = new Intent(getActivity(), SettingsAboutWebviewActivity.class);
            intent.putExtra(SettingsAboutWebviewActivity.EXTRA_URL, "https://www.operator.example/politique-de-protection-des-donnees-personnelles.html#intid=FS_Donnees-Personnelles");
            startActivity(intent);
        }

        // The parent handler runs for every action, including submit and the data-protection link,
        // after the branches above.
        super.onGuidedActionClicked(action);
    }

    /**
     * Display error message under a field
     *
     * @param stringResId Error message
     */
    private void showError(int stringResId) {
        // All messages share this one view, so a later message replaces an earlier one; clearError
        // hides it again.
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(getString(stringResId));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement AccountListener; any other host fails at attach
            // time with IllegalArgumentException rather than later when a callback fires.
            listener = (AccountListener) context;
        } catch (final ClassCastException e) {
            throw new IllegalArgumentException("Activity should implements " + AccountListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore fragment arguments
        if (getArguments() != null) {
            // Each key is read only when present, so a missing step count or step stays 0 and a
            // missing offer stays null; newInstance always writes all three keys, the offer
            // possibly as null.
            if (getArguments().containsKey(ARG_STEPS_COUNT)) {
                stepsCount = getArguments().getInt(ARG_STEPS_COUNT);
            }
            if (getArguments().containsKey(ARG_STEPS_CURRENT)) {
                stepCurrent = getArguments().getInt(ARG_STEPS_CURRENT);
            }

            if (getArguments().containsKey(ARG_OTT_OFFER)) {
                this.ottOffer = getArguments().getParcelable(ARG_OTT_OFFER);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the account request kept by createOttAccount; the field stays null when submit
        // never passed validation.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks arriving after detach, which all null-check the listener, skip the
        // host.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The views below come from the layout supplied by onCreateGuidanceStylist, so each id
        // looked up here must exist in it.
        super.onViewCreated(view, savedInstanceState);

        // Handle to the new view for data the offer
        offerImageView = (ImageView) view.findViewById(R.id.image_offer);
        pictureDescriptionView = (AppCompatTextView) view.findViewById(R.id.description_picture);
        stepTitleView = (AppCompatTextView) view.findViewById(R.id.inapp_step_title);
        littleDescriptionView = (AppCompatTextView) view.findViewById(R.id.description_little);
        titleView = (AppCompatTextView)  view.findViewById(R.id.inapp_title);
        errorView = (AppCompatTextView) view.findViewById(R.id.error);
        // INVISIBLE rather than GONE keeps the error line's space reserved, so showing a message
        // later does not shift the form.
        errorView.setVisibility(View.INVISIBLE);
        // Handle to the new view for data the offer
        offerImageView = (ImageView) view.findViewById(R.id.image_offer);
        pictureDescriptionView = (AppCompatTextView) view.findViewById(R.id.description_picture);
        errorView = (AppCompatTextView) view.findViewById(R.id.error);
        errorView.setVisibility(View.INVISIBLE);
        titleView = (AppCompatTextView)  view.findViewById(R.id.inapp_title);
        stepTitleView = (AppCompatTextView) view.findViewById(R.id.inapp_step_title);

        // Display step number if available
        if (stepsCount != -1) {
            // stepsCount is 0 when not given, so this header appears unless a caller passes -1;
            // with stepCurrent 2 and stepsCount 4 the format receives "2", "4" and the
            // create-account label.
            setStepTitle(
                    getString(R.string.tv_inapp_step_top,
                            Integer.toString(stepCurrent), Integer.toString(stepsCount), getString(R.string.tv_inapp_step_create_account))
                    , getString(R.string.tv_inapp_create_ott_account_view_title));

            littleDescriptionView.setText(
                    getString(R.string.tv_inapp_create_ott_account_view_rgpd));
            littleDescriptionView.setVisibility(View.VISIBLE);

        } else {
            // The step-less header shows only the create-account label and title, with the same
            // data-protection note as the numbered branch.
            showDescriptions(getString(R.string.tv_inapp_step_create_account),
                    getString(R.string.tv_inapp_create_ott_account_view_title));
            littleDescriptionView.setText(
                    getString(R.string.tv_inapp_create_ott_account_view_rgpd));
            littleDescriptionView.setVisibility(View.VISIBLE);
        }

        if (ottOffer != null) {
            // The image is loaded only when an offer was given; the two-argument newInstance
            // leaves it null, so no image is requested.
            loadOfferImage(ottOffer.getProduct().getImageUrl());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {

            @Override
            public int onProvideLayoutId() {
                // This layout is the one onViewCreated searches for the offer image, descriptions,
                // titles and error view.
                return R.layout.androidtv_inapp_generic_guidance_fragment;
            }

        };
    }

    // Step style
    @Override
    public int onProvideTheme() {
        // Theme applied to this step's guided form.
        return R.style.Theme_InApp_Ott_Register;
    }

    /**
     * Returns true only when all five fields are non-empty and pass InputValidator, checked in the
     * order first name, last name, email, mobile number, password; the first failure shows its
     * message and returns false, so at most one error is shown per submit.
     */
    public boolean validateFields() {

        // Each empty field is passed to clearActionText before any check, one field at a time.
        if (this.getActionText(ACTION_FIRST_NAME).isEmpty()){
            clearActionText(ACTION_FIRST_NAME);
        }
        if (this.getActionText(ACTION_LAST_NAME).isEmpty()) {
            clearActionText(ACTION_LAST_NAME);
        }
        if (this.getActionText(ACTION_EMAIL).isEmpty()) {
            clearActionText(ACTION_EMAIL);
        }
        if (this.getActionText(ACTION_MSISDN).isEmpty()) {
            clearActionText(ACTION_MSISDN);
        }
        if (this.getActionText(ACTION_PASSWORD).isEmpty()) {
            clearActionText(ACTION_PASSWORD);
        }
        // Clear the error
        this.clearError();

        // A single empty field, such as a blank last name, skips every format check and leads
        // straight to the missing-data message; the earlier error was hidden just before this
        // test.
        if (!this.getActionText(ACTION_FIRST_NAME).isEmpty() && !this.getActionText(ACTION_LAST_NAME).isEmpty() && !this.getActionText(ACTION_EMAIL).isEmpty() && !this.getActionText(ACTION_MSISDN).isEmpty() && !this.getActionText(ACTION_PASSWORD).isEmpty()) {
            // Validate the first name
            if (!InputValidator.isValidName(this.getActionText(ACTION_FIRST_NAME))) {
              showError(R.string.tv_inapp_create_ott_account_firstname_format_error);
                return false;
            }

            // Validate the last name
            if (!InputValidator.isValidName(this.getActionText(ACTION_LAST_NAME))) {
                showError(R.string.tv_inapp_create_ott_account_lastname_format_error);
                return false;
            }

            // Validate the email: allowed domain and valid format
            if (InputValidator.isAllowedEmailDomain(this.getActionText(ACTION_EMAIL)) && InputValidator.isValidEmail(this.getActionText(ACTION_EMAIL))) {
                // Valid email
            } else {
                // The email must pass both the allowed-domain check and the format check; failing
                // either one shows this same message.
                showError(R.string.tv_inapp_create_ott_account_email_error);
                return false;
            }

            // Validate the phone number
            if (!InputValidator.isValidMobileNumber(this.getActionText(ACTION_MSISDN))) {
                showError(R.string.tv_inapp_create_ott_account_msisdn_error);
                return false;
            }

            // Validate the password
            if (!InputValidator.isValidPassword(this.getActionText(ACTION_PASSWORD))) {
                showError(R.string.tv_inapp_create_ott_account_password_error);
                // Only the password is cleared on a format failure, so the user retypes it while
                // the other fields keep their text.
                clearActionText(ACTION_PASSWORD);

                return false;
            }

            // All specified fields are valid
        } else {
            // Required value
            showError(R.string.tv_inapp_create_ott_account_missing_data_error);
            return false;
        }
        // Reached only after all five fields passed their checks.
        return true;
    }

    /**
     * Remove the display of error message if visible
     */
    protected void clearError() {
        errorView.setVisibility(View.INVISIBLE);
    }

    /**
     * Return a new instance of the fragment
     *
     * @param stepCurrent Current number of the step
     * @param stepCount   Total number of the steps
     * @param offer       Ott offer to create the account for
     */
    public static CreateOttAccountFragment newInstance(int stepCurrent, int stepCount, @Nullable OttOffer offer) {
        // All three keys are always written, so onCreate finds each of them; a stepCount of -1
        // selects the step-less header in onViewCreated.
        Bundle args = new Bundle();
        args.putInt(ARG_STEPS_COUNT, stepCount);
        args.putInt(ARG_STEPS_CURRENT, stepCurrent);
        args.putParcelable(ARG_OTT_OFFER, offer);

        final CreateOttAccountFragment fragment = new CreateOttAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Return a new instance of the fragment
     *
     * @param stepCurrent Current number of the step
     * @param stepCount   Total number of the steps
     */
    public static CreateOttAccountFragment newInstance(int stepCurrent, int stepCount) {
        // Delegates with no offer, so the view shows no offer image.
        return newInstance(stepCurrent, stepCount, null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Fields are added in display order: first name, last name, email, mobile number,
        // password, then the data-protection link and submit. The raw input type 1 used for both
        // names equals InputType.TYPE_CLASS_TEXT, and only the first name turns off leanback's
        // automatic save and restore of its value.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_FIRST_NAME)
                .descriptionInputType(1)
                .descriptionEditInputType(1)
                .title(getString(R.string.tv_inapp_create_ott_account_view_firstname_hint))
                .editTitle(getString(R.string.tv_inapp_create_ott_account_view_firstname_hint))
                .descriptionEditable(true)
                .autoSaveRestoreEnabled(false)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_LAST_NAME)
                .descriptionInputType(1)
                .descriptionEditInputType(1)
                .title(getString(R.string.tv_inapp_create_ott_account_view_lastname_hint))
                .editTitle(getString(R.string.tv_inapp_create_ott_account_view_lastname_hint))
                .descriptionEditable(true)
                .build());
        // The email variation of the text class lets the keyboard offer an email layout.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_EMAIL)
                .title(getString(R.string.tv_inapp_create_ott_account_view_email_hint))
                .editTitle(getString(R.string.tv_inapp_create_ott_account_view_email_hint))
                .descriptionInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .descriptionEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .descriptionEditable(true)
                .build());

        // Entered as plain text; the number's format is only checked later by isValidMobileNumber
        // in validateFields.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_MSISDN)
                .title(getString(R.string.tv_inapp_create_ott_account_view_msisdn_hint))
                .editTitle(getString(R.string.tv_inapp_create_ott_account_view_msisdn_hint))
                .descriptionInputType(InputType.TYPE_CLASS_TEXT)
                .descriptionEditInputType(InputType.TYPE_CLASS_TEXT)
                .descriptionEditable(true)
                .build());
        // The password variation masks the typed characters both when shown and while editing.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_PASSWORD)
                .title(getString(R.string.tv_inapp_create_ott_account_view_password_hint))
                .editTitle(getString(R.string.tv_inapp_create_ott_account_view_password_hint))
                .descriptionInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .descriptionEditInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .descriptionEditable(true)
                .build());

        // Not editable; clicking it opens the data-protection page through onGuidedActionClicked.
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_RGPD)
                .title(getString(R.string.tv_inapp_create_ott_account_view_rgpd_hint))
                .enabled(true)
                .multilineDescription(true)
                .build()
        );
        // Submit
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_SUBMIT)
                .title(getString(R.string.tv_inapp_create_ott_account_view_submit))
                .enabled(true)
                .build());
    }

    /**
     * Create a customer account with the given user data
     *
     * @param firstName    First name of the user
     * @param lastName     Last name of the user
     * @param email        Email of the user
     * @param mobilePhone  Mobile phone of the user
     * @param password     Password of the user
     */
    public void createOttAccount(final String firstName,final String lastName,final String email,final String mobilePhone,final String password) {

        // The mobile number is converted to international form before sending, and changeContact
        // takes the password before the number, unlike this method's parameter order; the returned
        // subscription is kept for onDestroyView.
        subscription = OttSdk.getInstance().getService().changeContact(firstName, lastName, email,  password, InputValidator.toInternationalNumber(mobilePhone), new OttService.ValueCallback() {
            @Override
            public void onValue(String value) {
                // On success the email and password the user typed go to the host so it can show
                // the new account's details.
                SpinnerHelper.hide(CreateOttAccountFragment.this);

                if (listener != null) {
                    listener.showAccountDetails(email, password);
                }

            }

            @Override
            public void onMessage(String message) {
                SpinnerHelper.hide(CreateOttAccountFragment.this);
                // A message from the service shows the fixed create-user error string in errorView
                // and leaves the form open for correction.
                showError(R.string.createuser_http_error_409);
            }

            @Override
            public void onError(Throwable error) {
                SpinnerHelper.hide(CreateOttAccountFragment.this);

                SpinnerHelper.hide(CreateOttAccountFragment.this);
                if (listener != null) {
                    // Failures reach the host as PurchaseError.OTHER, with the throwable's message
                    // appended to a fixed prefix.
                    listener.showCancelError(PurchaseError.OTHER, "createOttUserAccount onFailure()" + error.getMessage());
                }
            }
        });
    }
}
