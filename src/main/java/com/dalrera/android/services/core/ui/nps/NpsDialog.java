/*
 * Shows a short survey prompt styled with the theme accent colour. It either hands off to the
 * survey when its button is tapped or removes itself after a delay. newInstance stores the
 * container id and the delay in the arguments. onViewCreated styles the window and binds the
 * button, then onActivityCreated attaches the click handler and schedules DismissTask on the
 * main-thread handler. A tap cancels the timer and either calls the activity's NpsScreenListener
 * or replaces the container with NpsFragment; a timeout or a cancel both register the kind 0 stage
 * 2 DeliveryState through LoggerAccessor.getLogger().
 */
package com.dalrera.android.services.core.ui.nps;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.core.services.LoggerAccessor;
import app.base.common.lib.core.res.R;

import com.dalrera.android.services.common.api.data.DeliveryState;

import app.ui.view.ViewUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NpsDialog extends DialogFragment {

    private static final Logger LOG = LoggerFactory.getLogger(NpsDialog.class);

    /**
     * Fragment tag given to the NpsFragment that is added when the activity does not implement
     * NpsScreenListener.
     */
    private static final String TAG_NPS_SCREEN = "dalrera_poll_nps_screen";
    private static final String ARG_CONTAINER_ID = "a_ndf_fsci";
    private static final String ARG_DISMISS_DELAY = "a_ndf_fdt";

    /**
     * Milliseconds; used when no arguments are present and by newInstanceWithDefaultDelay.
     */
    private static final int DEFAULT_DISMISS_DELAY = 5000;

    /**
     * Bound to the main looper so DismissTask runs on the UI thread, where the isVisible check and
     * fragment transactions happen.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private DismissTask dismissTask = new DismissTask();

    private Button actionButton;

    @NonNull
    public static NpsDialog newInstance(@IdRes int contentId,
                                        int dismissDelay) {
        NpsDialog dialog = new NpsDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_CONTAINER_ID, contentId);
        args.putInt(ARG_DISMISS_DELAY, dismissDelay);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    public static NpsDialog newInstanceWithDefaultDelay(@IdRes int contentId) {
        return newInstance(contentId, DEFAULT_DISMISS_DELAY);
    }

    /**
     * Clears the button handler and removes any pending DismissTask, so the timer cannot fire
     * after a tap has already closed the dialog.
     */
    public void cancelPendingActions() {
        if (actionButton != null) {
            actionButton.setOnClickListener(null);
        }
        handler.removeCallbacks(dismissTask);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses and cancels first, so the timer cannot also register a delivery state
                // for this dialog.
                dismiss();
                cancelPendingActions();
                Bundle arguments = getArguments();
                final FragmentActivity activity = NpsDialog.this.getActivity();
                // A detached or finishing activity gets neither the callback nor the new fragment.
                if (activity != null && !activity.isFinishing()) {
                    if (activity instanceof NpsScreenListener) {
                        ((NpsScreenListener) activity).onNpsAction();
                    } else {
                        // Replaces the container saved by newInstance (0 when arguments are
                        // missing) with NpsFragment and records the change on the back stack, so
                        // Back returns to the previous content.
                        activity.getSupportFragmentManager().beginTransaction()
                                .replace(arguments != null ? arguments.getInt(ARG_CONTAINER_ID, 0) : 0,
                                        new NpsFragment(), TAG_NPS_SCREEN)
                                .addToBackStack(null)
                                .commit();
                    }
                }
            }
        });

        final Bundle args = getArguments();
        // A missing key reads as 0 here, which disables the timer; a null Bundle falls back to
        // DEFAULT_DISMISS_DELAY. Example: newInstanceWithDefaultDelay(id) posts DismissTask 5000
        // ms later.
        final int dismissDelay = args != null ? args.getInt(ARG_DISMISS_DELAY) : DEFAULT_DISMISS_DELAY;

        // A zero or negative delay leaves the dialog up until it is tapped or cancelled.
        if (dismissDelay > 0) {
            handler.postDelayed(dismissTask, dismissDelay);
        }
    }

    /**
     * Cancelling with back or an outside tap reports the same kind 0 stage 2 state as the timeout.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        LoggerAccessor.getLogger().registerListener(DeliveryState.builder().withKind0Stage2().build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dalrera_core_ui_nps_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dalrera_core_ui_nps_dialog_bg);
            window.setWindowAnimations(R.style.Widget_Dalrera_Core_Ui_Nps_Dialog_Animation);
        }

        final Context context = view.getContext();

        // The accent colour is converted to a hex string and formatted into both HTML message
        // resources before Html.fromHtml parses them.
        final int colorControlActivated = ViewUtils.getColorStateList(context, R.attr.colorAccent).getDefaultColor();
        final String hexColorControlActivated = ViewUtils.toHexColor(colorControlActivated);

        TextView messageView1 = view.findViewById(R.id.dalrera_core_ui_nps_dialog_message_1);
        messageView1.setText(Html.fromHtml(context.getString(R.string.dalrera_core_ui_nps_dialog_message_1, hexColorControlActivated)));

        TextView messageView2 = view.findViewById(R.id.dalrera_core_ui_nps_dialog_message_2);
        messageView2.setText(Html.fromHtml(context.getString(R.string.dalrera_core_ui_nps_dialog_message_2, hexColorControlActivated)));

        setCancelable(true);

        // Bound here because onActivityCreated, which runs later, sets its click listener.
        actionButton = view.findViewById(R.id.dalrera_core_ui_nps_dialog_btn);
    }

    /**
     * Auto-dismiss step posted from onActivityCreated and removed by cancelPendingActions.
     */
    private final class DismissTask implements Runnable {

        private final Logger LOG = LoggerFactory.getLogger(DismissTask.class);

        @Override
        public void run() {
            // Acts only while the dialog is shown and its activity is alive; otherwise the run
            // does nothing.
            if (isVisible() && getActivity() != null && !getActivity().isFinishing()) {
                final FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    // commitAllowingStateLoss avoids an IllegalStateException if the activity
                    // state was already saved before the delay elapsed.
                    fragmentManager.beginTransaction().remove(NpsDialog.this).commitAllowingStateLoss();
                }
                LoggerAccessor.getLogger().registerListener(DeliveryState.builder().withKind0Stage2().build());
            }
        }
    }
}
