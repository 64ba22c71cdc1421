package account.login.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.t;
import android.support.v17.leanback.widget.i0;
import android.support.v17.leanback.widget.j0;

import com.app.android.common.account.ui.tv.R;
import account.login.contract.OnRefreshListener;

import h.b.c_2;
import h.b.d_2;

import java.util.List;

/**
 * Confirms that a reset message was sent; the media type picks the SMS or email wording.
 */
public class ForgotPasswordConfirmStep extends t {
    private static final c_2 LOG = d_2.a(ForgotPasswordConfirmStep.class);

    public static final String ARG_MEDIA_TYPE = "bk_media_type";

    private final int ACTION_CONFIRM_ID = 1;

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
    public i0.a_2 a(Bundle savedInstanceState) {

        // Without a media type argument the title and description stay empty; getArguments() must
        // not be null.
        if (getArguments().containsKey(ARG_MEDIA_TYPE)) {
            final MediaType mediaType = (MediaType) getArguments().get(ARG_MEDIA_TYPE);
            // A null media type stored under the key throws when switched on.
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

        return new i0.a_2(
                title,
                description,
                "",
                null
        );
    }

    @Override
    public void e(j0 action) {
        super.e(action);

        if (action.b() == ACTION_CONFIRM_ID) {
            if (listener != null) {
                listener.onForgotPasswordConfirmed();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnRefreshListener or attach fails.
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
    public void a(@NonNull List<j0> actions, Bundle savedInstanceState) {
        actions.add(new j0.a_2(getActivity())
                .b(ACTION_CONFIRM_ID)
                .d(getString(R.string.dalrera_account_forgot_password_confirmation_action))
                .b()
        );
    }

    public enum MediaType {
        PHONE, MAIL
    }
}
