/*
 * Asks the user for an identifier, looks up the password reset media available for it, then either
 * triggers a reset by mail or hands an SMS medium to the host. Submitting the editable action
 * checks that the trimmed text is non-empty, then subscribeResetResult observes the repository's
 * media list. dispatchResetMedia picks a medium, and for mail, observeMediaReset observes the
 * reset call itself. Both observers show a spinner until a result arrives and report errors
 * through ResetMediaListener, which the host must implement. The LiveData and observer fields are
 * kept so onDestroyView can remove the observers.
 */
package account.login.fragment.dialog;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.text.InputType;

import account.manager.AccountManager2;
import account.api.ResetRepository;
import com.app.android.common.account.ui.tv.R;
import account.login.contract.ResetMediaListener;

import com.dalrera.android.services.account.api.data.ResetMedia;
import com.dalrera.android.services.account.ui.androidtv.login_account_provider.LoginAccountProviderTv;
import com.dalrera.android.services.account.ui.androidtv.utils.ErrorMessages;
import com.dalrera.android.services.account.ui.androidtv.utils.SpinnerUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class ResetPasswordStep extends GuidedStepSupportFragment {

    /**
     * Bundle keys written by newInstance and read by loadArguments.
     */
    public static final String ARG_PHONE = "rp_bks_phone";
    public static final String ARG_TITLE = "rp_bks_title";
    public static final String ARG_DESCRIPTION = "rp_bks_description";

    public static final String ARG_LOGIN_ACCOUNT_PROVIDER = "rp_bkp_login_account_provider";

    private static final int ACTION_SUBMIT_ID = 1;
    private static final int ACTION_FORGOT_LOGIN_ID = 2;
    protected static Logger LOG = LoggerFactory.getLogger(ResetPasswordStep.class);
    /**
     * The editable input action, built in onCreateActions and reopened for editing in onResume.
     */
    private GuidedAction resetAction;
    /**
     * Title shown on the input action while it holds no value. onCreateActions sets it from a
     * string resource.
     */
    private String defaultInput = "";
    private String title;
    private String description;
    private String phone;

    private LoginAccountProviderTv accountProvider;
    private ResetMediaListener listener;

    /**
     * Kept so that unsubscribeObservers can detach each observer from the LiveData it was
     * registered on.
     */
    private LiveData<ResetRepository.MediaListResult> resultLiveData;
    private Observer<ResetRepository.MediaListResult> resultObserver;
    private LiveData<ResetRepository.MediaResetResult> mediaLiveData;
    private Observer<ResetRepository.MediaResetResult> mediaObserver;

    public static ResetPasswordStep newInstance(@NonNull LoginAccountProviderTv loginAccountProviderTv, @NonNull String title, @NonNull String description, @Nullable String phone) {

        Bundle args = new Bundle();
        args.putParcelable(ARG_LOGIN_ACCOUNT_PROVIDER, loginAccountProviderTv);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        args.putString(ARG_PHONE, phone);

        ResetPasswordStep fragment = new ResetPasswordStep();
        fragment.setArguments(args);
        return fragment;
    }

    private void subscribeResetResult(final String phoneNumber) {
        // The spinner is shown before the query, and the observer hides it on the first result,
        // whether that result is a success or a failure.
        SpinnerUtils.showSpinner(this);
        this.resultObserver = new Observer<ResetRepository.MediaListResult>() {
            @Override
            public void onChanged(@Nullable ResetRepository.MediaListResult resetMediaMediaListResult) {
                SpinnerUtils.hideSpinner(ResetPasswordStep.this);

                // A result carrying a media list goes on to dispatchResetMedia. Otherwise the
                // listener gets an error message built from the result's status code, or from the
                // fixed code 4 when the result itself is null, plus a debug string that names the
                // input.
                if (resetMediaMediaListResult != null && resetMediaMediaListResult.media != null) {
                    dispatchResetMedia(phoneNumber, resetMediaMediaListResult.media);
                } else if (listener != null) {
                    if (resetMediaMediaListResult != null) {
                        listener.onResetPasswordError(ErrorMessages.getForgotPasswordErrorMessage(getContext(), resetMediaMediaListResult.statusCode, getString(accountProvider.getBrandResId())), "resetPassword(" + phoneNumber + ")");
                    } else {
                        listener.onResetPasswordError(ErrorMessages.getForgotPasswordErrorMessage(getContext(), 4, getString(accountProvider.getBrandResId())), "resetPassword(" + phoneNumber + ")");
                    }
                }
            }
        };

        // The account type string comes from the provider's resource id, and the observation is
        // bound to this fragment's lifecycle.
        this.resultLiveData = AccountManager2.getInstance().getRepository().observeResetMedia(getString(this.accountProvider.getAccountType()), phoneNumber);
        this.resultLiveData.observe(this, this.resultObserver);
    }

    private void unsubscribeObservers() {
        // Each pair is removed only if both parts were set, so a call before any submit does
        // nothing.
        if (this.resultLiveData != null && this.resultObserver != null) {
            this.resultLiveData.removeObserver(this.resultObserver);
        }
        if (this.mediaLiveData != null && this.mediaObserver != null) {
            this.mediaLiveData.removeObserver(this.mediaObserver);
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        if (action.getId() == ACTION_FORGOT_LOGIN_ID) {
            if (listener != null) {
                listener.onForgotLogin();
            }
        }
    }

    @Override
    public void onGuidedActionEditCanceled(GuidedAction action) {
        super.onGuidedActionEditCanceled(action);
        // Restores the placeholder title when the edit text is empty and otherwise shows the typed
        // text. It also clears any error description that validateInput left.
        action.setTitle(action.getEditTitle().toString().isEmpty() ? this.defaultInput : action.getEditTitle().toString());
        action.setDescription("");
        notifyActionChanged(findActionPositionById(action.getId()));
    }


    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        if (ACTION_SUBMIT_ID == action.getId()) {
            // Trimming makes whitespace-only input count as empty; for example, "  " becomes ""
            // and validation fails.
            String value = action.getEditTitle().toString().trim();

            if (validateInput(value, getString(R.string.dalrera_account_error_wrong_format))) {
                action.setTitle(value);
                subscribeResetResult(value);
            }
            // Returns the input's own id whether or not validation passed, which keeps the
            // selection on the input action.
            return ACTION_SUBMIT_ID;
        }
        return super.onGuidedActionEditedAndProceed(action);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ResetMediaListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implements " + ResetMediaListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unsubscribeObservers();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onResume() {
        // Hides any spinner left over from before the pause. The input action is then reopened in
        // edit mode so the user can type at once; this relies on onCreateActions having set
        // resetAction first.
        SpinnerUtils.hideSpinner(this);
        super.onResume();
        openInEditMode(resetAction);
    }

    public void loadArguments(Bundle bundle) {
        if (bundle != null) {
            accountProvider = bundle.getParcelable(ARG_LOGIN_ACCOUNT_PROVIDER);
            title = bundle.getString(ARG_TITLE, "");
            // The description falls back to an intro string formatted with an empty argument. A
            // null phone given to newInstance also comes back as "", because Bundle.getString
            // returns the default for a null value as well as for a missing key.
            description = bundle.getString(ARG_DESCRIPTION, getString(R.string.dalrera_account_forgot_password_intro, ""));
            phone = bundle.getString(ARG_PHONE, "");
        }
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(@NonNull Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                title,
                description,
                "",
                null
        );
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);

        final Bundle arguments = getArguments();
        // The arguments are loaded here, during creation, so title, description and
        // accountProvider are set before onCreateGuidance builds the guidance.
        loadArguments(arguments);

        defaultInput = getString(R.string.dalrera_account_login_view_user);
        // The action shows the placeholder as its title and holds the phone from the arguments as
        // its edit text. The input type allows email-style text.
        resetAction = new GuidedAction.Builder(getActivity())
                .id(ACTION_SUBMIT_ID)
                .title(defaultInput)
                .editTitle(phone)
                .editable(true)
                .editInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .build();


        actions.add(resetAction);

        addAction(actions, ACTION_FORGOT_LOGIN_ID, R.string.dalrera_account_forgot_password_forgot_login_label);
    }

    public void addAction(List<GuidedAction> actions, long id, int stringResId) {
        actions.add(new GuidedAction.Builder(getActivity())
                .id(id)
                .title(getString(stringResId))
                .build());
    }

    /**
     * Non-empty input clears any earlier error. Empty input shows the error under the action,
     * resets it to the placeholder, reopens editing and returns false, so no request is made.
     */
    private boolean validateInput(@NonNull String phoneNbr, @NonNull String errorMessage) {
        if (!phoneNbr.isEmpty()) {
            this.findActionById(ACTION_SUBMIT_ID).setDescription("");
            notifyActionChanged(this.findActionPositionById(ACTION_SUBMIT_ID));
            return true;
        } else {
            this.findActionById(ACTION_SUBMIT_ID).setDescription(errorMessage);
            this.findActionById(ACTION_SUBMIT_ID).setEditTitle("");
            this.findActionById(ACTION_SUBMIT_ID).setTitle(defaultInput);
            this.notifyActionChanged(findActionPositionById(ACTION_SUBMIT_ID));
            openInEditMode(findActionById(ACTION_SUBMIT_ID));
            return false;
        }
    }

    // An email media is reset right away; otherwise the last SMS media goes to the listener.
    private void dispatchResetMedia(String phoneNbr, List<ResetMedia> list) {
        // The first mail medium in list order stops the scan, and among SMS media the last one
        // seen is kept. For example, [SMS a, SMS b] sends b to the listener, while [SMS a, MAIL m]
        // resets m. A list with neither type reports nothing.
        ResetMedia soft = null;
        for (ResetMedia m : list) {
            if (m.type == ResetMedia.TYPE_MAIL) {
                observeMediaReset(m, phoneNbr);
                return;
            } else if (m.type == ResetMedia.TYPE_SMS) {
                soft = m;
            }
        }
        if (soft != null && listener != null) {
            listener.onResetMedia(soft, phoneNbr);
        }
    }

    private void observeMediaReset(final ResetMedia resetMedia, final String phoneNumber) {
        // This is the second request in the chain, and it follows the same rule: the spinner is
        // shown now and hidden on the first result.
        SpinnerUtils.showSpinner(this);
        this.mediaObserver = new Observer<ResetRepository.MediaResetResult>() {
            @Override
            public void onChanged(@Nullable ResetRepository.MediaResetResult resetMediaResult) {
                SpinnerUtils.hideSpinner(ResetPasswordStep.this);

                // A result with an error reports the status-code message together with the error's
                // own message, and a result without an error reports the mail as sent. A null
                // result reports the message for code 4.
                if (resetMediaResult != null) {
                    if (resetMediaResult.error != null) {
                        if (listener != null) {
                            listener.onResetPasswordError(ErrorMessages.getForgotPasswordErrorMessage(getContext(), resetMediaResult.statusCode, getString(accountProvider.getBrandResId())), resetMediaResult.error.getMessage());
                        }
                    } else {
                        // The dispatch path only calls this for email media, so this check always
                        // holds here.
                        if (resetMedia.type == ResetMedia.TYPE_MAIL && listener != null) {
                            listener.onResetPasswordSent(phoneNumber);
                        }
                    }
                } else if (listener != null) {
                    listener.onResetPasswordError(ErrorMessages.getForgotPasswordErrorMessage(getContext(), 4, getString(accountProvider.getBrandResId())),
                            "resetPasswordOnMedia(" + phoneNumber + ")");
                }
            }
        };
        // The same identifier and account type as the media lookup are passed together with the
        // chosen medium.
        this.mediaLiveData = AccountManager2.getInstance().getRepository().resetPassword(getString(this.accountProvider.getAccountType()), phoneNumber, resetMedia);
        this.mediaLiveData.observe(this, this.mediaObserver);
    }

}
