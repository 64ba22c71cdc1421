/*
 * Shows a confirmation after a password reset request, with one confirm action and wording that
 * depends on whether the reset went by phone or by mail. newInstance stores a MediaType in the
 * arguments. onCreateGuidance reads it back to fill the title and description, and the title takes
 * a medium-specific word as its format argument. Confirming calls onForgotPasswordConfirmed on the
 * host, which must implement OnRefreshListener while attached.
 */
package account.login.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;

import com.app.android.common.account.ui.tv.R;
import account.login.contract.OnRefreshListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class ForgotPasswordConfirmStep extends GuidedStepSupportFragment {
    private static final Logger LOG = LoggerFactory.getLogger(ForgotPasswordConfirmStep.class);

    public static final String ARG_MEDIA_TYPE = "bk_media_type";

    private final int ACTION_CONFIRM_ID = 1;

    /**
     * Both stay empty when the arguments hold no media type, and the guidance then shows empty
     * text.
     */
    String title = "";
    String description = "";

    private OnRefreshListener listener;

    public static ForgotPasswordConfirmStep newInstance(MediaType mediaType) {
        ForgotPasswordConfirmStep fragment = new ForgotPasswordConfirmStep();
        final Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_MEDIA_TYPE, mediaType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

        if (getArguments().containsKey(ARG_MEDIA_TYPE)) {
            final MediaType mediaType = (MediaType) getArguments().get(ARG_MEDIA_TYPE);
            // PHONE maps to the SMS wording and MAIL to the email wording, and each case sets both
            // title and description.
            switch (mediaType) {
                case PHONE:
                    title = getString(R.string.dalrera_account_forgot_password_confirmation_title, getString(R.string.dalrera_account_forgot_password_confirmation_media_sms));
                    description = getString(R.string.dalrera_account_forgot_password_confirmation_description_mobile);

                    break;
                case MAIL:
                    title = getString(R.string.dalrera_account_forgot_password_confirmation_title, getString(R.string.dalrera_account_forgot_password_confirmation_media_email));
                    description = getString(R.string.dalrera_account_forgot_password_confirmation_description_email);
                    break;
            }
        }

        return new GuidanceStylist.Guidance(
                title,
                description,
                "",
                null
        );
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);

        // Only the confirm action exists, and the listener is null after onDetach.
        if (action.getId() == ACTION_CONFIRM_ID) {
            if (listener != null) {
                listener.onForgotPasswordConfirmed();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement OnRefreshListener makes onAttach throw
            // IllegalArgumentException.
            listener = (OnRefreshListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implements " + OnRefreshListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_CONFIRM_ID)
                .title(getString(R.string.dalrera_account_forgot_password_confirmation_action))
                .build()
        );
    }

    /**
     * Stored in the arguments as a Serializable and read back in onCreateGuidance to choose the
     * SMS or email wording.
     */
    public enum MediaType {
        PHONE, MAIL
    }
}
