/*
 * Shows a titled message with a single continue action and tells the hosting activity which kind
 * of message it was when the user continues. newInstance packs the title, description and
 * MessageType into the arguments. onAttach casts the host to LinkListener and then unpacks the
 * arguments with loadArguments, so the fields are set before the guidance and actions are built.
 * Continuing calls onMessageContinue with the stored type, which lets the host react differently
 * to ERROR and SUCCESS.
 */
package account.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v17.leanback.app.GuidedStepSupportFragment;
import android.support.v17.leanback.widget.GuidanceStylist;
import android.support.v17.leanback.widget.GuidedAction;

import com.app.android.common.account.ui.tv.R;
import account.login.contract.LinkListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class MessageStep extends GuidedStepSupportFragment {
    /**
     * Passed back unchanged to LinkListener.onMessageContinue, so the host can tell the two
     * outcomes apart.
     */
    public enum MessageType {
        ERROR, SUCCESS
    }

    private static final Logger LOG = LoggerFactory.getLogger(MessageStep.class);

    private static final String ARG_TITLE = "sh_bks_title";
    private static final String ARG_DESCRIPTION = "sh_bks_description";
    private static final String ARG_MESSAGE_TYPE = "sh_bki_message_type";
    private static final int ACTION_CONTINUE_ID = 1;
    private String title;
    private String description;
    protected MessageType messageType;

    private LinkListener listener;

    public static MessageStep newInstance(@NonNull String title, @NonNull String description, @NonNull MessageType messageType) {

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        // The enum is stored as a Serializable and cast back in loadArguments.
        args.putSerializable(ARG_MESSAGE_TYPE, messageType);

        MessageStep fragment = new MessageStep();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A missing title or description becomes an empty string, while an absent type leaves
     * messageType null and it is passed on to the listener as null.
     */
    public void loadArguments(Bundle bundle) {
        if (bundle != null) {
            title = bundle.getString(ARG_TITLE, "");
            description = bundle.getString(ARG_DESCRIPTION, "");
            messageType = (MessageType) bundle.getSerializable(ARG_MESSAGE_TYPE);
        }
    }

    @Override
    @NonNull
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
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

        final String actionTitle = getString(R.string.dalrera_account_show_message_action_continue);
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_CONTINUE_ID)
                .title(actionTitle)
                .editable(false)
                .build()
        );
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);

        // Only the continue action exists, and the null check skips the callback once onDetach has
        // cleared the listener.
        if (action.getId() == ACTION_CONTINUE_ID) {
            if (listener != null) {
                listener.onMessageContinue(messageType);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (LinkListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implements " + LinkListener.class.getName());
        }
        // Runs after the host check and before onCreate, so title and description are filled
        // before onCreateGuidance reads them.
        loadArguments(getArguments());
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

}
