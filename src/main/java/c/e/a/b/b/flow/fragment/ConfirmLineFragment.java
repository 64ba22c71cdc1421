/*
 * Shows a guided step that asks the user to confirm the first line of a profile or, for an NC
 * account, offers only a change of account. newInstance stores the profile, phone number, no-right
 * flag and NC flag in the arguments. onCreateActions reads them back and builds the actions, and
 * onCreateGuidance uses the same fields for the title and description. Clicks are forwarded to the
 * hosting activity, which must implement ConfirmLineCallback.
 */
package c.e.a.b.b.flow.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;

import c.e.a.b.b.callback.ConfirmLineCallback;
import com.media.android.app.hub.ui.flow.R;

import com.dalrera.android.services.account.api.data.BaseUserProfile;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfirmLineFragment extends GuidedStepSupportFragment {
    private static final Logger LOG = LoggerFactory.getLogger(ConfirmLineFragment.class);

    /**
     * Action ids: continue is 1 and change account is 2, and onGuidedActionClicked matches clicks
     * against these values.
     */
    private static int continueActionId = 1;
    private static int changeAccountActionId = continueActionId + 1;
    private static String ARG_LOGIN = "hcl_bks_login";
    private static String ARG_PROFILE = "hcl_bkp_base_user_profile";
    private static String ARG_NO_RIGHT = "hcl_bkb_no_right";
    private static String ARG_NC_ACCOUNT = "hcl_bkb_nc_account";

    private BaseUserProfile userProfile;
    private boolean noRight;
    private String phoneNumber = "";
    private ConfirmLineCallback callback;
    private boolean ncAccount = false;

    public static ConfirmLineFragment newInstance(
      BaseUserProfile userProfile,
      String phoneNumber,
      boolean noRight,
      boolean ncAccount) {
        Bundle args = new Bundle();
        args.putString(ARG_LOGIN, phoneNumber);
        args.putParcelable(ARG_PROFILE, userProfile);
        args.putBoolean(ARG_NO_RIGHT, noRight);
        args.putBoolean(ARG_NC_ACCOUNT, ncAccount);
        ConfirmLineFragment fragment = new ConfirmLineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments(Bundle arguments) {

        if (arguments != null) {
            userProfile = arguments.getParcelable(ARG_PROFILE);
            noRight = arguments.getBoolean(ARG_NO_RIGHT, false);
            // Missing values fall back to a null profile, false flags and an empty phone number.
            phoneNumber = arguments.getString(ARG_LOGIN, "");
            ncAccount = arguments.getBoolean(ARG_NC_ACCOUNT, false);
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);

        /*
        CONTINUE
         */
        if (action.getId() == continueActionId) {
            // Only the first entry is confirmed, with phoneNumber used as the login for OTT or
            // other types; with a null profile, as in NC mode, the click does nothing.
            if (userProfile != null) {
                callback.onConfirmLine(
                  LineNumbers.getLineNumber(userProfile.getUserEntries().get(0), phoneNumber),
                  userProfile.getUserEntries().get(0).type);
            }
            // Returning here keeps the change-account test from running on a continue click.
            return;
        }

        /*
        CHANGE ACCOUNT
         */
        if (action.getId() == changeAccountActionId) {
            callback.onConfirmChangeAccount();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The hosting activity must implement the callback; any other context fails fast with
            // IllegalArgumentException.
            callback = (ConfirmLineCallback) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implements " + ConfirmLineCallback.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity.
        callback = null;
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

        String title;
        String description;

        // Reads the fields set by readArguments, which runs in onCreateActions; leanback calls
        // that from onCreate, before the guidance is built.
        if (ncAccount) {
            title = getString(R.string.selfcare_hub_confirm_line_title_nc_account);
            description = getString(R.string.selfcare_hub_confirm_line_description_nc_account);
        } else {

            description = "";

            // handle the empty phone number
            if (!phoneNumber.isEmpty()) {

                // Example: phone number 0612345678 gives the description text, a space, then
                // "0612345678."; an empty number leaves the description empty.
                description = getString(R.string.selfcare_hub_confirm_line_description) + " "
                  + phoneNumber + ".";
            }

            // The no-right flag swaps the confirm title for the without-right one; NC mode ignores
            // the flag.
            title = noRight ? getString(R.string.selfcare_hub_user_without_right_title) : getString(R.string.selfcare_hub_confirm_line_title);
        }

        final String breadcrumb = "";
        final Drawable icon = null;
        return new GuidanceStylist.Guidance(title,
          description,
          breadcrumb,
          icon);
    }

    @Override
    public void onCreateActions(
      List<GuidedAction> actions,
      Bundle savedInstanceState) {

        // read arguments
        readArguments(getArguments());

        /*
        CONTINUE
         */
        if (!ncAccount) {
            // An NC account has no entry to confirm, so only change account is offered.
            actions.add(new GuidedAction.Builder(getActivity())
              .id(continueActionId)
              .title(R.string.selfcare_hub_confirm_line_action_continue)
              .build());
        }

        /*
        CHANGE ACCOUNT
         */
        actions.add(
          new GuidedAction.Builder(getActivity())
            .id(changeAccountActionId)
            .title(R.string.selfcare_hub_confirm_line_action_change_account)
            .build());
    }


}
