/*
 * Lists the lines of a multi-entry profile as guided actions and reports the chosen line, with its
 * entry type, through SelectLineCallback; a last action asks to change account. onCreateActions
 * reads the arguments, filters the entries and fills lineNumbers, whose index equals both the
 * entry index and the action id. onGuidedActionClicked uses that index to look up the raw line
 * number and the entry type. The guidance shows the login from the arguments and, when the
 * no-right flag is set, the without-right title.
 */
package c.e.a.b.b.flow.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;
import android.text.TextUtils;

import c.e.a.b.b.callback.ConfirmLineCallback;
import c.e.a.b.b.callback.SelectLineCallback;
import com.media.android.app.hub.ui.flow.R;

import com.dalrera.android.services.account.api.data.BaseUserEntry;
import com.dalrera.android.services.account.api.data.BaseUserProfile;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectLineFragment extends GuidedStepSupportFragment {
    private static final Logger LOG = LoggerFactory.getLogger(SelectLineFragment.class);
    private static String ARG_PROFILE = "hsl_bkp_base_user_profile";
    private static String ARG_LOGIN = "hsl_bks_user_login";
    private static String ARG_NO_RIGHT = "hsl_bkb_no_right";
    /**
     * -1 can never equal an entry index, so the change-account action id never collides with a
     * line action id.
     */
    private static int changeAccountActionId = -1;

    private BaseUserProfile userProfile;
    private String login = "";
    private boolean noRight;
    private SelectLineCallback callback;
    /**
     * One slot per profile entry; slots for skipped entries stay null and have no action.
     */
    private ArrayList<String> lineNumbers;


    public static SelectLineFragment newInstance(BaseUserProfile userProfile, String login, boolean noRight) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROFILE, userProfile);
        args.putString(ARG_LOGIN, login);
        args.putBoolean(ARG_NO_RIGHT, noRight);
        SelectLineFragment fragment = new SelectLineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments(Bundle arguments) {

        if (arguments != null) {
            userProfile = arguments.getParcelable(ARG_PROFILE);
            login = arguments.getString(ARG_LOGIN, "");
            noRight = arguments.getBoolean(ARG_NO_RIGHT, false);

        }
    }

    /**
     * Maps an entry type to its action title; unknown types get an empty title.
     */
    String lineTypeTitle(String lineType) {
        switch (lineType) {
            case "MOBILE":
                return getString(R.string.selfcare_hub_select_line_action_title_mobile);
            case "FIXE":
                return getString(R.string.selfcare_hub_select_line_action_title_fix);
            case "OTT":
                return getString(R.string.selfcare_hub_select_line_action_title_ott);
            default:
                return "";
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        super.onGuidedActionClicked(action);

        // Action id i is entry index i, so the same index selects the stored line number and the
        // entry type. A line action returns before the change-account test.
        for (int i = 0; i < lineNumbers.size(); i++) {
            if (action.getId() == i) {
                callback.onSelectLine(lineNumbers.get(i), userProfile.getUserEntries().get(i).type);
                return;
            }
        }

        if (action.getId() == changeAccountActionId) {
            callback.onSelectChangeAccount();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The hosting activity must implement the callback; any other context fails fast with
            // IllegalArgumentException.
            callback = (SelectLineCallback) context;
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
        callback = null;
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

        String title;
        String description;

        String loginDescription = "";

        if (!login.isEmpty())
            loginDescription = getString(R.string.selfcare_hub_select_line_description_account) + " " + login;

        // loginDescription fills the format argument of the description string; with an empty
        // login the argument is empty and only the base text shows.
        description = getString(R.string.selfcare_hub_select_line_description, loginDescription);

        title = noRight ? getString(R.string.selfcare_hub_user_without_right_title) : getString(R.string.selfcare_hub_select_line_title);

        return new GuidanceStylist.Guidance(title,
          description,
          "",
          null);
    }

    @Override
    public void onCreateActions(
      List<GuidedAction> actions,
      Bundle savedInstanceState) {

        // read arguments
        readArguments(getArguments());

        // Rebuilt each time the actions are created, so it always matches the current action list.
        lineNumbers = new ArrayList<>();

        /*
        Check Subscription status
         */
        for (int i = 0; i < userProfile.getUserEntries().size(); i++) {

            // one slot per entry, so that an action id is also an index in this list
            lineNumbers.add(null);

            BaseUserEntry userEntry = userProfile.getUserEntries().get(i);
            // An entry is listed only when it is non-null, has a set with a profilPSW key, and
            // that value is not MOBILE_RESILIE; entries without profilPSW are skipped too.
            if (userEntry != null
              && userEntry.userEntrySet != null
              && userEntry.userEntrySet.containsKey("profilPSW")
              && !userEntry.userEntrySet.get("profilPSW").equals("MOBILE_RESILIE")) {

                // get the line number according to user entry
                String lineNumber = LineNumbers.getLineNumber(userEntry, userProfile.getLoginList().size() > 0 ? userProfile.getLoginList().get(0) : null);

                // format the line number according to his type
                if ((userProfile.getUserEntries().get(i).type.equals("MOBILE")
                  || userProfile.getUserEntries().get(i).type.equals("FIXE"))
                  && lineNumber != null) {
                    // For display only: a MOBILE or FIXE number of at least nine digits is
                    // grouped, so 0612345678 becomes "06 12 34 56 78"; shorter numbers are left as
                    // they are.
                    lineNumber = lineNumber.replaceFirst("(\\d{2})(\\d{2})(\\d{2})(\\d{2})(\\d+)", "$1 $2 $3 $4 $5");
                }

                // handle empty line number
                if (TextUtils.isEmpty(lineNumber)) {
                    // An empty number gets no action, and its slot stays null.
                    continue;
                }


                /*
                SELECT LINE
                 */
                actions.add(new GuidedAction.Builder(getActivity())
                  .id(i)
                  .title(lineTypeTitle(userProfile.getUserEntries().get(i).type))
                  .description(lineNumber)
                  .build());

                // Stores the number recomputed without spaces, so the callback receives the raw
                // value rather than the grouped one shown.
                lineNumbers.set(i, LineNumbers.getLineNumber(userEntry, userProfile.getLoginList().size() > 0 ? userProfile.getLoginList().get(0) : null));
            }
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
