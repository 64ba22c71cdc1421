/*
 * Runs the second step, which collects an email address or a French mobile number, chosen by the
 * media type argument. A continue action hands that text to SubscribeActivity. The input is
 * pre-filled from the activity's login if it is a valid email, or from its msisdn. Continue starts
 * enabled only when that prefill is valid. Each click, finished edit or cancelled edit on the
 * input runs validateInput again, which toggles continue and shows a toast for invalid input.
 */
package com.welvelia.android.selfcare.ott.ui.androidtv.in_app_purchase_v1;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.ott.sdk.purchase.androidtv.R;
import app.ott.sdk.util.OttHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class SubscribeContactFragment extends GuidedStepSupportFragment {

    /**
     * In both modes CHOICE_EMAIL is the id of the editable input and CHOICE_SMS the id of the
     * continue action.
     */
    private static final int CHOICE_EMAIL = 1;

    private static final int CHOICE_SMS = 2;

    /**
     * Passed to newInstance. Any other value takes the SMS branches in the guidance, actions and
     * click handler, but passes neither validation test, so continue stays disabled.
     */
    public static final int MEDIA_EMAIL = 1;

    public static final int MEDIA_SMS = 2;

    private static final String MEDIA_TYPE_ARG = "media_type";

    private static final Logger LOG = LoggerFactory.getLogger(SubscribeContactFragment.class);

    private static final String ICON_URL_ARG = "ic_url";

    /**
     * Assigned in onCreateActions; getInputText reads it, so input can only be read after the
     * actions exist.
     */
    GuidedAction action;

    private String getIconUrl() {
        return getArguments().getString(ICON_URL_ARG, null);
    }

    /**
     * Returns "" unless the login passes isValidEmail, so a non-email login gives an empty field.
     */
    private String getEmail() {
        String email = "";

        final String login = ((SubscribeActivity) getActivity()).getLogin();
        if (OttHelper.isValidEmail(login)) {
            email = ((SubscribeActivity) getActivity()).getLogin();
        }

        return email;
    }

    private String getSmsNumber() {
        // Turn the international +33 prefix into the local 0 prefix
        String number = ((SubscribeActivity) getActivity()).getMsisdn() != null ? (((SubscribeActivity) getActivity()).getMsisdn().replace("+33", "0")) : "";

        // A number that still fails the French mobile check after the prefix swap is dropped, so
        // the field starts empty.
        if (!OttHelper.isValidFrenchMobile(number)) {
            number = "";
        }

        return number;

    }

    /**
     * A missing argument falls back to email mode.
     */
    private int getMediaType() {
        return getArguments().getInt(MEDIA_TYPE_ARG, MEDIA_EMAIL);
    }

    /**
     * Validate input to disable continue action
     */
    private void validateInput() {
        // This looks up the continue action. notifyActionChanged runs only when the enabled state
        // flips, so its row is redrawn just on real changes.
        GuidedAction contCat = findActionById(CHOICE_SMS);
        boolean enable = (getMediaType() == MEDIA_EMAIL && OttHelper.isValidEmail(getInputText())) || (getMediaType() == MEDIA_SMS && OttHelper.isValidFrenchMobile(getInputText()));

        if (contCat.isEnabled() != enable) {
            contCat.setEnabled(enable);
            notifyActionChanged(findActionPositionById(CHOICE_SMS));
        }

        // The toast appears on every failed validation, including a cancelled edit that leaves the
        // field empty.
        if (!enable) {
            String msg;
            if (getMediaType() == MEDIA_EMAIL) {
                msg = getString(R.string.subscribe_email_not_valid);
            } else {
                msg = getString(R.string.subscribe_sms_not_valid);
            }
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static SubscribeContactFragment newInstance(int mediaType, String iconUrl) {
        SubscribeContactFragment frag = new SubscribeContactFragment();
        Bundle args = new Bundle();
        args.putInt(MEDIA_TYPE_ARG, mediaType);
        args.putString(ICON_URL_ARG, iconUrl);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_InApp_Ott_Subscribe;
    }

    /**
     * Applies the same rule as validateInput to a given string. Here it sets continue's initial
     * state from the prefill.
     */
    private boolean isValidInput(final String input) {
        return (getMediaType() == MEDIA_EMAIL && OttHelper.isValidEmail(input)) || (getMediaType() == MEDIA_SMS && OttHelper.isValidFrenchMobile(input));
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title;
        String description;

        if (getMediaType() == MEDIA_EMAIL) {
            title = getString(R.string.subscribe_email_title);
            description = getString(R.string.subscribe_email_desc);
        } else {
            title = getString(R.string.subscribe_sms_title);
            description = getString(R.string.subscribe_sms_desc);
        }

        Drawable badgeTmp = ContextCompat.getDrawable(getActivity(), R.drawable.androidtv_login_sfr_logo);
        return new GuidanceStylist.Guidance(title, description, null, badgeTmp);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        String hint;
        int type;

        if (getMediaType() == MEDIA_EMAIL) {
            hint = getActivity().getString(R.string.subscribe_email_action_label);
            // The input type picks the on-screen keyboard: email layout for email mode, phone pad
            // otherwise.
            type = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;
        } else {
            hint = getActivity().getString(R.string.subscribe_sms_action_label);
            type = InputType.TYPE_CLASS_PHONE;
        }

        String prefill;
        if (getMediaType() == MEDIA_EMAIL) {
            prefill = getEmail();
        } else {
            prefill = getSmsNumber();
        }

        // The prefill is stored as the description, which getInputText falls back to until the
        // user edits.
        action = new GuidedAction.Builder(getActivity())
                .id(CHOICE_EMAIL)
                .title(hint)
                .editTitle(hint)
                .descriptionEditable(true)
                .description(prefill)
                .descriptionEditInputType(type)
                .build();
        actions.add(action);

        // For example, a login that is not an email gives an empty prefill, so continue starts
        // disabled until a valid value is typed.
        addAction(actions, CHOICE_SMS, R.string.subscribe_email_or_sms_continue_btn, isValidInput(prefill));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == CHOICE_EMAIL) {
            validateInput();
        } else if (action.getId() == CHOICE_SMS) {
            // The text goes to the activity unchanged for email. For SMS it first passes through
            // toFrenchPhone, and either setter starts the request.
            final String text = getInputText();
            if (getMediaType() == MEDIA_EMAIL) {
                ((SubscribeActivity) getActivity()).setEmail(text);
            } else {
                String frPhone = OttHelper.toFrenchPhone(text);
                ((SubscribeActivity) getActivity()).setMsisdn(frPhone);
            }
        }
    }

    /**
     * Prefers the edited text over the original description. Returns null when both are empty, and
     * the validators receive that null.
     */
    @Nullable
    private String getInputText() {
        String editString = null;
        if (!TextUtils.isEmpty(this.action.getEditDescription())) {
            editString = this.action.getEditDescription().toString();
        } else if (!TextUtils.isEmpty(this.action.getDescription())) {
            editString = this.action.getDescription().toString();
        }
        return editString;
    }

    @Override
    public void onGuidedActionEditCanceled(GuidedAction action) {
        if (action.getId() == CHOICE_EMAIL) {
            validateInput();
        }
        super.onGuidedActionEditCanceled(action);
    }

    /**
     * Validates after the edit, then lets the base class pick the next action to focus.
     */
    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        if (action.getId() == CHOICE_EMAIL) {
            validateInput();
        }

        getInputText();

        return super.onGuidedActionEditedAndProceed(action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        com.bumptech.glide.Glide.with(getActivity()).load(getIconUrl()).into(getGuidanceStylist().getIconView());
    }

    /**
     * enabled sets only the initial state; validateInput changes it afterwards.
     */
    public void addAction(List<GuidedAction> actions, long id, int labelId, boolean enabled) {
        actions.add(new GuidedAction.Builder(getActivity()).id(id).title(getString(labelId)).enabled(enabled).build());
    }
}
