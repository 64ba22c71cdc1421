/*
 * Shows a playback error message with a retry button over the player. The message arrives through
 * the arguments under ERROR_MESSAGE_KEY; a click or a select key calls restartPlayback on the
 * hosting MediaPlayerOverlayActivity, so the fragment must be hosted by that activity or the cast
 * fails. The key listener is not attached to a view here; the activity fetches it through
 * getKeyListener and consults it before its own fallback handling.
 */
package com.welvelia.androidtv.exoplayer.ui;

import com.welvelia.android.sfrplay.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class MediaPlayerErrorFragment extends Fragment {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(MediaPlayerErrorFragment.class);

    public static final String TAG = "MediaPlayerErrorFragment";

    public static final String ERROR_MESSAGE_KEY = "error_message";

    TextView messageView;

    Button retryButton;

    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MediaPlayerOverlayActivity) getActivity()).restartPlayback();
        }
    };

    /**
     * Pulls focus back whenever the retry button loses it, so D-pad focus stays on the only
     * actionable control.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                retryButton.requestFocus();
            }
        }
    };

    /**
     * Returning false hands BACK and B to the activity's listener, which then removes this
     * fragment; select keys retry; arrows are swallowed so focus cannot leave the button. Only
     * ACTION_DOWN is examined: a BACK release reaches the fall-through below and returns true, so
     * removal happens on the press.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        return false;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_BUTTON_A:
                    case KeyEvent.KEYCODE_BUTTON_SELECT:
                        ((MediaPlayerOverlayActivity) getActivity()).restartPlayback();
                        return true;
                    case KeyEvent.KEYCODE_BUTTON_B:
                        return false;
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return true;
                }


            }

            // any other key or action is consumed without being handled

            return true;

        }
    };

    public View.OnKeyListener getKeyListener() {
        return keyListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // create view with correct theme
        Context themedContext = new ContextThemeWrapper(getActivity(), R.style.SFRLeanbackTheme);
        // cloneInContext gives an inflater that resolves attributes against SFRLeanbackTheme,
        // whatever theme the activity itself uses.
        LayoutInflater inflaterWithTheme = inflater.cloneInContext(themedContext);
        View view = inflaterWithTheme.inflate(R.layout.tv_player_error_fragment, container, false);

        // bind views
        messageView = view.findViewById(R.id.player_error_message);
        retryButton = view.findViewById(R.id.player_error_retry);
        retryButton.setOnClickListener(retryClickListener);
        retryButton.setOnFocusChangeListener(focusChangeListener);

        /* set message */
        if (getArguments() != null) {
            // A missing key gives null here; with no arguments at all the text keeps the value
            // from the layout.
            String message = getArguments().getString(ERROR_MESSAGE_KEY);
            messageView.setText(message);
        }

        return view;
    }
}
