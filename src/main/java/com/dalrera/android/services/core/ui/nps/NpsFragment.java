/*
 * Shows a 0-to-10 score picker with a comment field and two buttons, and reports the user's choice
 * through LoggerAccessor's logger as a DeliveryState. onViewCreated looks up the views and sets
 * the intro texts, onActivityCreated then fills the score row and wires the listeners, and
 * onDestroyView unhooks them again. Tapping a score stores it in selectedIndex and restyles the
 * old and new items; Send reports that score with the comment, while Cancel registers a different
 * state, and both then close the screen. Closing goes through the host's NpsDismissListener when
 * the host implements it, otherwise through the back stack, and listenerNotified stops onDismiss
 * from firing twice for one view.
 */
package com.dalrera.android.services.core.ui.nps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.android.services.common.api.data.DeliveryState;

import app.ui.view.ViewUtils;
import app.core.services.LoggerAccessor;
import lib.android.modules.core.feedback.ui.R;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class NpsFragment extends Fragment {

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(NpsFragment.class);

    ////////////////
    // Attributes //
    ////////////////

    @Nullable
    private NpsDismissListener listener;

    /**
     * -1 until a score is tapped; after that it holds the tapped score, which is also the child
     * position of that item in noteLayout.
     */
    private int selectedIndex = -1;

    /**
     * Created on the first tap and reused for every later tap, with only its text replaced.
     */
    @Nullable
    private Toast toast;

    /**
     * Set to true when a button has already called onDismiss, so onDestroyView skips its own call;
     * onCreateView resets it to false for each new view.
     */
    private AtomicBoolean listenerNotified = new AtomicBoolean(false);

    //////////////
    // Override //
    //////////////


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // User rate and comment
        noteLayout.removeAllViews();

        // Clearing noteLayout first keeps each child's position equal to its tag, 0 to 10.
        // scoreClickListener relies on this when it finds the previous selection by index.
        for (int i = 0; i<11; i++) {
            TextView textView = (TextView)LayoutInflater.from(noteLayout.getContext()).inflate(R.layout.dalrera_core_ui_nps_item, noteLayout, false);
            textView.setText(String.format(Locale.US, "%d", i));
            // The Integer tag is unboxed back into the score when the item is clicked.
            textView.setTag(i);
            textView.setOnClickListener(scoreClickListener);
            // Before Lollipop the item gets a flat button colour; from Lollipop on it uses the
            // drawable background. The unselected look pairs this background with accent-coloured
            // text, the reverse of the selected look.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                textView.setBackgroundColor(ViewUtils.getColorStateList(noteLayout.getContext(), R.attr.colorButtonNormal).getDefaultColor());
            } else {
                textView.setBackgroundResource(R.drawable.dalrera_core_ui_nps_item_bg);
            }
            textView.setTextColor(ViewUtils.getColorStateList(noteLayout.getContext(), R.attr.colorAccent).getDefaultColor());
            noteLayout.addView(textView);
        }

        // Define dismiss button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is logged with a DeliveryState built through withKind0Stage1 before the
                // screen closes.
                LoggerAccessor.getLogger().registerListener(DeliveryState.builder().withKind0Stage1().build());

                // Dismiss the dialog
                FragmentManager manager = getFragmentManager();
                // Marking listenerNotified before calling onDismiss stops onDestroyView from
                // calling it again when the view is torn down. Without a listener, popping the
                // back stack removes the fragment; with neither a listener nor a manager, nothing
                // closes.
                if (listener != null) {
                    listenerNotified.set(true);
                    listener.onDismiss();
                } else if (manager != null) {
                    manager.popBackStack();
                }
            }
        });

        // Define send button
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // npsScore is -1 if Send is pressed before any score has been tapped;
                // scoreClickListener enables sendButton on each tap.
                int npsScore = selectedIndex;
                String comment;

                // Send feedback
                if (commentEdit != null) {
                    // The score and the comment are reported together, followed by a thank-you
                    // Toast; an empty field gives an empty comment string.
                    comment = commentEdit.getText().toString();

                    // Send review
                    LoggerAccessor.getLogger().registerListener(DeliveryState.builder().withLevel(npsScore, comment).build());

                    // Feedback
                    Toast.makeText(getContext(), R.string.dalrera_core_ui_nps_thanks_toast_message, Toast.LENGTH_LONG).show();
                }

                // Dismiss the dialog
                FragmentManager manager = getFragmentManager();
                // The same close path as Cancel, taken whether or not feedback was sent.
                if (listener != null) {
                    listenerNotified.set(true);
                    listener.onDismiss();
                } else if (manager != null) {
                    manager.popBackStack();
                }
            }
        });

        // Show the keyboard if the user touch comment edit field
        commentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(v);
            }
        });

        // hide the keyboard on focus lost
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });

        // On editor action (key up or no key event) => hide the keyboard
        commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // With a key event, only key-up hides the keyboard and key-down is consumed
                // without acting. A null event, as an IME action button gives, hides it directly.
                // Returning true in every case marks the action as handled.
                if (event != null) {
                    if (KeyEvent.ACTION_UP != event.getAction()) {
                        return true;
                    }
                }

                InputMethodManager inputManager = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                return true;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken only from a host that implements NpsDismissListener; otherwise it
        // stays null and the buttons fall back to the back stack.
        if (context instanceof NpsDismissListener) {
            listener = (NpsDismissListener)context;
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each new view starts as not yet notified, so a recreated view can call onDismiss again.
        listenerNotified.set(false);
        return inflater.inflate(R.layout.dalrera_core_ui_nps, container,false);
    }

    @Override
    public void onDestroyView() {

        // The views keep references to these anonymous listeners, which hold the fragment, so they
        // are removed here. The null checks cover a teardown that happens before onViewCreated has
        // assigned the fields.
        if (noteLayout != null) {
            int n = noteLayout.getChildCount();
            for (int i = 0; i < n; i++ ) {
                noteLayout.getChildAt(i).setOnClickListener(null);
            }
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
        }

        if (sendButton != null) {
            sendButton.setOnClickListener(null);
        }

        if (commentEdit != null) {
            commentEdit.setOnFocusChangeListener(null);
            commentEdit.setOnClickListener(null);
            commentEdit.setOnEditorActionListener(null);
        }

        // Handle dismiss
        if (!listenerNotified.get()) {
            if (listener != null) {
                listener.onDismiss();
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the host after it detaches.
        listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get views
        this.commentEdit = (EditText)view.findViewById(R.id.core_ui_nps_comment_edit);
        this.noteLayout = (ViewGroup) view.findViewById(R.id.core_ui_nps_note_layout);
        this.cancelButton = (Button) view.findViewById(R.id.core_ui_nps_cancel);
        this.sendButton = (Button) view.findViewById(R.id.core_ui_nps_send);

        // Set text
        String color = ViewUtils.toHexColor(ViewUtils.getColorStateList(view.getContext(), R.attr.colorAccent).getDefaultColor());

        ((TextView) view.findViewById(R.id.core_ui_nps_intro)).setText(Html.fromHtml(getString(R.string.dalrera_core_ui_nps_text, color)));
        ((TextView) view.findViewById(R.id.core_ui_nps_comment_intro)).setText(Html.fromHtml(getString(R.string.dalrera_core_ui_nps_comment, color)));
    }

    //////////////////////
    // Internal methods //
    //////////////////////

    /**
     * To display the keyboard
     * @param view a view
     */
    private void showKeyboard(@NonNull View view) {
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // Flags 0 asks for the soft keyboard with no extra behaviour; nothing happens if the
            // service is unavailable.
            inputManager.showSoftInput(view, 0);
        }
    }

    /**
     * To hide the keyboard
     * @param view a view
     */
    private void hideKeyboard(@NonNull View view) {
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user explicitly forced it open.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //////////////////////
    // Internal classes //
    //////////////////////

    // Score selection listener
    protected View.OnClickListener scoreClickListener = new View.OnClickListener() {

        @SuppressLint("ShowToast")
        @Override
        public void onClick(View v) {
            // The tag is the Integer set in onActivityCreated, so the index is the score itself.
            int index = (int) v.getTag();

            // The previous item, found by using its score as a child position, goes back to the
            // unselected look. For example, moving from 3 to 8 restyles child 3 and then child 8.
            if (selectedIndex != -1) {
                if (noteLayout != null) {
                    View childAt = noteLayout.getChildAt(selectedIndex);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        childAt.setBackgroundColor(ViewUtils.getColorStateList(v.getContext(), R.attr.colorButtonNormal).getDefaultColor());
                    } else {
                        childAt.setBackgroundResource(R.drawable.dalrera_core_ui_nps_item_bg);
                    }
                    if (childAt instanceof TextView) {
                        ((TextView) childAt).setTextColor(ViewUtils.getColorStateList(v.getContext(), R.attr.colorAccent).getDefaultColor());
                    }
                }
            }

            selectedIndex = index;

            // Selected look: an accent background (a flat colour or the selected drawable) with
            // button-normal text.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                v.setBackgroundColor(ViewUtils.getColorStateList(v.getContext(), R.attr.colorAccent).getDefaultColor());
            } else {
                v.setBackgroundResource(R.drawable.dalrera_core_ui_nps_item_bg_selected);
            }

            if (v instanceof TextView) {
                ((TextView) v).setTextColor(ViewUtils.getColorStateList(v.getContext(), R.attr.colorButtonNormal).getDefaultColor());
            }

            // Display the selected one with a toast
            if (toast == null) {
                // Created once with empty text and then reused, so repeated taps update one Toast;
                // tapping 7 shows "7".
                toast = Toast.makeText(v.getContext(), "", Toast.LENGTH_SHORT);
            }
            toast.setText(index + "");
            toast.show();

            // Any tap on a score enables Send.
            if (sendButton != null) {
                sendButton.setEnabled(true);
            }
        }
    };

    // Views
    private Button cancelButton;
    /**
     * These view fields are set in onViewCreated and then read by the listeners and by
     * onDestroyView.
     */
    private Button sendButton;
    private ViewGroup noteLayout;
    private EditText commentEdit;
}
