/*
 * A leanback guided step that shows a title, a description built from the login, and a single
 * action. Clicking that action shows a spinner and asks the account repository to reset the
 * password through the given media. It then observes the returned LiveData and reports the outcome
 * to the hosting activity through ResetErrorListener. The provider, media and login travel in the
 * fragment arguments: newInstance writes them, and onCreateGuidance copies them into fields
 * through restoreState before any click can read them. The observer is kept in a field so it can
 * be detached in onResume and onDestroyView.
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

import account.manager.AccountManager2;
import account.api.ResetRepository;
import com.welvelia.android.sfrplay.R;
import account.login.contract.ResetErrorListener;

import com.dalrera.android.services.account.api.data.ResetMedia;
import com.dalrera.android.services.account.ui.androidtv.login_account_provider.LoginAccountProviderTv;
import com.dalrera.android.services.account.ui.androidtv.utils.ErrorMessages;
import com.dalrera.android.services.account.ui.androidtv.utils.SpinnerUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class ForgotPasswordValidationTvFragment extends GuidedStepSupportFragment {

    private static final Logger LOG = LoggerFactory.getLogger(ForgotPasswordValidationTvFragment.class);

    /**
     * Bundle keys written by newInstance and read back by restoreState.
     */
    private static final String KEY_LOGIN_ACCOUNT_PROVIDER = "bk_login_account_provider";
    private static final String KEY_MEDIA = "bk_media";
    private static final String KEY_LOGIN = "bk_login";

    /**
     * Set by restoreState and falls back to an empty string when the key is absent; it is the
     * username sent when the action is clicked.
     */
    @NonNull
    private String login = "";

    /**
     * Id given to the only action built in onCreateActions; onGuidedActionClicked compares against
     * it to start the reset.
     */
    private final int stepId = 1;

    /**
     * The hosting activity, cast in onAttach and cleared in onDetach; every callback checks it for
     * null, so results that arrive after detach are dropped.
     */
    @Nullable
    private ResetErrorListener listener;
    /**
     * Kept so removeLiveDataObserver can detach the observer; both fields are replaced on every
     * click.
     */
    @Nullable
    private LiveData<ResetRepository.MediaResetResult> liveData;
    @Nullable
    private Observer<ResetRepository.MediaResetResult> observer;

    /**
     * Both come from the arguments and stay null until onCreateGuidance has run restoreState.
     */
    @Nullable
    private ResetMedia resetMedia;
    @Nullable
    private LoginAccountProviderTv loginAccountProvider;

    /**
     * Only detaches when both the LiveData and its observer exist, so calling it before any click
     * does nothing.
     */
    private void removeLiveDataObserver() {
        if (liveData != null && observer != null) {
            liveData.removeObserver(observer);
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);

        // Clicks on any other action id get only the superclass behaviour.
        if (action.getId() == stepId) {
            resetOnMedia(resetMedia, login);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A failed cast is rethrown as IllegalArgumentException, so the host activity must
        // implement ResetErrorListener.
        try {
            listener = (ResetErrorListener) context;
        } catch (ClassCastException e){
            throw new IllegalArgumentException("Activity should implements " + ResetErrorListener.class.getName());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeLiveDataObserver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing the observer here means a request still pending when the fragment resumes no
        // longer delivers its result to this screen.
        SpinnerUtils.hideSpinner(this);
        removeLiveDataObserver();
    }

    /**
     * Packs the provider, the media and the login into the arguments, which restoreState later
     * reads back.
     */
    public static ForgotPasswordValidationTvFragment newInstance(@NonNull LoginAccountProviderTv accountProvider, @NonNull ResetMedia resetMedia, @NonNull String login) {
        ForgotPasswordValidationTvFragment frag = new ForgotPasswordValidationTvFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_LOGIN_ACCOUNT_PROVIDER, accountProvider);
        args.putParcelable(KEY_MEDIA, resetMedia);
        args.putString(KEY_LOGIN, login);

        frag.setArguments(args);
        return frag;
    }

    /**
     * A null bundle leaves the fields unchanged; a missing login falls back to an empty string.
     */
    public void restoreState(@Nullable Bundle bundle) {
        if (bundle != null) {
            resetMedia = bundle.getParcelable(KEY_MEDIA);
            login = bundle.getString(KEY_LOGIN, "");
            loginAccountProvider = bundle.getParcelable(KEY_LOGIN_ACCOUNT_PROVIDER);
        }
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Restoring here fills resetMedia, login and loginAccountProvider before the action
        // exists, so resetOnMedia can read them.
        restoreState(getArguments());
        String login = getArguments().getString(KEY_LOGIN, "");
        // The login from the arguments is formatted into the description string.
        return new GuidanceStylist.Guidance(getString(R.string.dalrera_account_forgot_password_mobile_validation_title),
                getString(R.string.dalrera_account_forgot_password_mobile_validation_description, login),
                "",
                null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .id(stepId)
                .title(getString(R.string.dalrera_account_forgot_password_mobile_validation_action))
                .build());
    }

    /**
     * Shows the spinner, starts the repository request and observes it; every emission hides the
     * spinner again. A non-null result with an error calls onResetError with a message built from
     * its status code and the provider brand. A result without an error calls onResetSuccess only
     * when the media type is TYPE_SMS; for any other type only the spinner is hidden.
     */
    public void resetOnMedia(ResetMedia resetMedia, String username) {
        SpinnerUtils.showSpinner(this);
        observer = new Observer<ResetRepository.MediaResetResult>() {
            @Override
            public void onChanged(@Nullable ResetRepository.MediaResetResult mediaResetResult) {
                SpinnerUtils.hideSpinner(ForgotPasswordValidationTvFragment.this);
                if (mediaResetResult != null) {
                    if (mediaResetResult.error != null) {
                        if (listener != null) {
                            listener.onResetError(ErrorMessages.getForgotPasswordErrorMessage(getContext(), mediaResetResult.statusCode, getString(loginAccountProvider.getBrandResId())), mediaResetResult.error.getMessage());
                        }
                    } else if (resetMedia.type == ResetMedia.TYPE_SMS) {
                        if (listener != null) {
                            listener.onResetSuccess();
                        }
                    }
                } else {
                    if (listener != null) {
                        // A null emission is reported as an error, using status code 4 for the
                        // message lookup and a fixed detail string.
                        listener.onResetError(ErrorMessages.getForgotPasswordErrorMessage(getContext(), 4, getString(loginAccountProvider.getBrandResId())), "nChanged() resetPasswordOnMedia is null");
                    }
                }
            }
        };
        // The account type comes from the provider's string resource, so loginAccountProvider must
        // already have been restored.
        liveData = AccountManager2.getInstance().getRepository().resetPassword(getString(loginAccountProvider.getAccountType()), username, resetMedia);
        // Observation is tied to this fragment's lifecycle.
        liveData.observe(this, observer);
    }
}
