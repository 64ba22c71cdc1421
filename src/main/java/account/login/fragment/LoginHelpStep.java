package account.login.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.t;
import android.support.v17.leanback.widget.i0;
import android.support.v17.leanback.widget.j0;

import com.app.android.common.account.ui.tv.R;

import h.b.c_2;
import h.b.d_2;

import java.util.List;

/**
 * Guided step with a single back action and a help layout chosen by the id argument.
 */
public class LoginHelpStep extends t {

    public final static int TYPE_FIRST_CONNECTION = 1;
    public final static int TYPE_LOST_ID = 2;
    private static final String ARG_ID = "id";
    private static final int ACTION_BACK_ID = 1;
    private static final c_2 LOG = d_2.a(LoginHelpStep.class);

    public static LoginHelpStep newInstance(int id) {
        final LoginHelpStep loginHelpStep = new LoginHelpStep();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_ID, id);
        loginHelpStep.setArguments(bundle);
        return loginHelpStep;
    }

    private int getArgId() {
        // A missing argument reads as 0, which is treated like TYPE_LOST_ID in the layout choice.
        return getArguments() != null ? getArguments().getInt(ARG_ID, 0) : 0;
    }

    @Override
    public void e(j0 action) {
        // Only the back action exists, so any other id does nothing.
        if (action.b() == ACTION_BACK_ID) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int x() {
        return R.style.Theme_Leanback_GuidedStep_LoginAccount_LittleGuidedAction;
    }

    @Override
    public void a(@NonNull List<j0> actions, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        actions.add(new j0.a_2(activity)
                .b(ACTION_BACK_ID)
                .d(getString(R.string.dalrera_account_help_text_step_back))
                .b()
        );
    }

    @Override
    public i0 v() {
        return new i0() {
            @Override
            public int f() {
                // Only TYPE_FIRST_CONNECTION gets its own layout; any other id, including 0, shows
                // the lost-id layout.
                if (getArgId() == TYPE_FIRST_CONNECTION) {
                    return R.layout.androidtv_login_help_first_connexion_sfr;
                } else {
                    return R.layout.androidtv_login_help_lost_id_sfr;
                }
            }
        };
    }

}
