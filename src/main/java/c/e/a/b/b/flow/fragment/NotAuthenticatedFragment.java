/*
 * Shows the guided step for a user who is not logged in, with two actions, log in and no client
 * account, which are forwarded to the hosting activity through NotAuthenticatedCallback. The title
 * and description are chosen in onCreate from one boolean argument and then handed to the
 * guidance.
 */
package c.e.a.b.b.flow.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;

import c.e.a.b.b.callback.NotAuthenticatedCallback;
import com.media.android.app.hub.ui.flow.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotAuthenticatedFragment extends GuidedStepSupportFragment {
    private static final Logger LOG = LoggerFactory.getLogger(NotAuthenticatedFragment.class);

    /**
     * Ids matched in onGuidedActionClicked; the two must stay distinct.
     */
    private static final int ACTION_LOGIN_ID = 1;
    private static final int ACTION_NO_CLIENT_ID = 2;

    private static final String ARG_LOGIN_OR_CREATE = "huna_bkb_login_or_create";

    private String title;
    private String description;

    private NotAuthenticatedCallback callback;

    public static NotAuthenticatedFragment newInstance(boolean loginOrCreate) {
        NotAuthenticatedFragment fragment = new NotAuthenticatedFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_LOGIN_OR_CREATE, loginOrCreate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // title and description are filled in onCreate, which runs before the guidance is created.
        return new GuidanceStylist.Guidance(title,
          description,
          "",
          null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The hosting activity must implement the callback; any other context fails fast with
            // IllegalArgumentException.
            callback = (NotAuthenticatedCallback) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implements " + NotAuthenticatedCallback.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        // A fragment built with the no-argument constructor has no arguments, so the flag falls
        // back to false and the plain not-authenticated texts are used.
        final boolean loginOrCreate = arguments != null ? arguments.getBoolean(ARG_LOGIN_OR_CREATE, false) : false;
        if (loginOrCreate) {
            title = getString(R.string.selfcare_hub_user_not_authenticate_login_or_create_title);
            description = getString(R.string.selfcare_hub_user_not_authenticate_login_or_create_description);
        } else {
            title = getString(R.string.selfcare_hub_user_not_authenticate_title);
            description = getString(R.string.selfcare_hub_user_not_authenticate_description);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the activity.
        callback = null;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {

        // login

        actions.add(
          new GuidedAction.Builder(getActivity())
            .id(ACTION_LOGIN_ID)
            .title(R.string.selfcare_hub_user_not_authenticate_action_login)
            .build());

        actions.add(
          new GuidedAction.Builder(getActivity())
            .id(ACTION_NO_CLIENT_ID)
            .title(R.string.selfcare_hub_user_not_authenticate_action_no_client)
            .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);

        // Only the two known ids reach the callback; other ids are ignored.
        if (action.getId() == ACTION_LOGIN_ID) {
            callback.onLogin();

        } else if (action.getId() == ACTION_NO_CLIENT_ID) {
            callback.onNoClientAccount();
        }

    }
}
