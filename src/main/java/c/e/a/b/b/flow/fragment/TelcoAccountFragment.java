/*
 * Shows a last guided step telling the user that the given line belongs to a telco account, with
 * the line grouped for display, and a single exit action that closes the hosting activity.
 */
package c.e.a.b.b.flow.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;

import com.media.android.app.hub.ui.flow.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelcoAccountFragment extends GuidedStepSupportFragment {
    private static final Logger LOG = LoggerFactory.getLogger(TelcoAccountFragment.class);
    private static final String ARG_LINE = "hto_bks_line";
    private static final int ACTION_FIRST_ID = 1;
    private static final int ACTION_EXIT_ID = 2;

    private String line;

    public static TelcoAccountFragment newInstance(String login) {
        Bundle args = new Bundle();
        args.putString(ARG_LINE, login);
        TelcoAccountFragment fragment = new TelcoAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {

        String title = getString(R.string.selfcare_hub_telco_account_title);
        // formatPhoneNumber groups a number of nine or more digits in pairs, e.g. 0612345678 shows
        // as "06 12 34 56 78".
        String description = getString(R.string.selfcare_hub_telco_account_description,
          LineNumbers.formatPhoneNumber(line));
        String breadcrumb = "";
        Drawable icon = null;

        return new GuidanceStylist.Guidance(title,
          description,
          breadcrumb,
          icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Only the exit id is handled; it finishes the whole hosting activity, not just this step.
        if (action.getId() == ACTION_EXIT_ID) {
            getActivity().finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate so the line is set before the guidance is built; a missing key
            // gives an empty line.
            line = getArguments().getString(ARG_LINE, "");
        }
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        // exit
        actions.add(
          new GuidedAction.Builder(getActivity())
            .id(ACTION_EXIT_ID)
            .title(R.string.selfcare_hub_telco_account_exit).editable(false)
            .build());
    }

}
