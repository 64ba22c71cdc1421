/*
 * Shows a help screen whose guidance layout depends on an int passed through the arguments, with a
 * single action that goes back. newInstance stores the type under ARG_ID and getArgId reads it
 * back. The custom GuidanceStylist picks the first-connection layout for TYPE_FIRST_CONNECTION and
 * the lost-id layout for any other value.
 */
package account.login.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;

import com.app.android.common.account.ui.tv.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class LoginHelpStep extends GuidedStepSupportFragment {

    public final static int TYPE_FIRST_CONNECTION = 1;
    public final static int TYPE_LOST_ID = 2;
    private static final String ARG_ID = "id";
    private static final int ACTION_BACK_ID = 1;
    private static final Logger LOG = LoggerFactory.getLogger(LoginHelpStep.class);

    public static LoginHelpStep newInstance(int id) {
        final LoginHelpStep loginHelpStep = new LoginHelpStep();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_ID, id);
        loginHelpStep.setArguments(bundle);
        return loginHelpStep;
    }

    private int getArgId() {
        // Returns 0 when there are no arguments or the key is absent, and onProvideLayoutId treats
        // 0 like TYPE_LOST_ID.
        return getArguments() != null ? getArguments().getInt(ARG_ID, 0) : 0;
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Only the back action is created, so clicking it behaves like the activity's back button.
        if (action.getId() == ACTION_BACK_ID) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_Leanback_GuidedStep_LoginAccount_LittleGuidedAction;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        actions.add(new GuidedAction.Builder(activity)
                .id(ACTION_BACK_ID)
                .title(getString(R.string.dalrera_account_help_text_step_back))
                .build()
        );
    }

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylist() {
            @Override
            public int onProvideLayoutId() {
                // Any value other than TYPE_FIRST_CONNECTION, including 0 and TYPE_LOST_ID,
                // selects the lost-id layout.
                if (getArgId() == TYPE_FIRST_CONNECTION) {
                    return R.layout.androidtv_login_help_first_connexion_sfr;
                } else {
                    return R.layout.androidtv_login_help_lost_id_sfr;
                }
            }
        };
    }

}
